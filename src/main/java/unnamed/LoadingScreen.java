/*
 * Shows loading progress by revealing an icon from the bottom up as progress grows, with a
 * percentage line and one tip picked at random. The constructor loads the icon and works out the
 * layout, setProgress refreshes the text and reveal height, and render draws everything on a
 * 240x320 area.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends LoadingWindow {

    public Image icon = null;
    public int iconWidth = 0;
    public int iconHeight = 0;
    public int iconX = 0;
    public int iconY = 0;
    public int barHeight = 0;
    public int textY = 0;
    public int tipY = 0;
    public int tipIndex = 0;
    public String progressText = "载入中...0%";
    public String[] tipLines = null;
    public Random random = null;
    private final String[] tips = new String[]{
            "每首歌在魔王难度下，如果积分首次获得“金唱片杯”可以免费获得一首未开启的音乐。祝您成功。",
            "在选歌界面中，按左右选择歌曲，按上下选择难度。",
            "歌王模式和舞王模式最大的区别，只能让你自己去感受。",
            "游戏中共有4个评级，分别是“金唱片杯”，“银百合杯”，“铜乐符杯”和“傻瓜杯”",
            "游戏中的背景效果可以在选歌界面中的菜单中选择而改变。"
    };

    public LoadingScreen(Window window) {
        super(window);

        icon = new ResourceUtil().loadImage("/image/loading/icon.png");

        iconWidth = icon.getWidth();
        iconHeight = icon.getHeight();
        // Centres the icon horizontally and puts it a third of the way down; for example, a
        // 100-pixel-wide icon gets x = 70.
        iconX = (240 - iconWidth) / 2;
        iconY = (320 - iconHeight) / 3;

        textY = iconY + iconHeight + 2;
        tipY = textY + 28;

        random = new Random(System.currentTimeMillis());
        // Picks the tip index from 0 to 4, one slot for each entry in tips, before wrapping that
        // tip to 220 pixels.
        tipIndex = Math.abs(random.nextInt()) % 5;
        tipLines = ResourceUtil.wrapText(tips[tipIndex], 220);
    }

    public final void render(Graphics g) {
        DrawUtil.fillScreen(g, 0);

        // The clip keeps only the bottom barHeight rows of the icon, so the icon fills upward;
        // with iconHeight 80 and barHeight 40, drawing starts at iconY + 40.
        g.setClip(iconX, iconY + iconHeight - barHeight, iconWidth, barHeight);
        g.drawImage(icon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);

        g.setColor(DrawUtil.rgb(120, 82, 166));
        // Estimates the text width at 12 pixels per character, so "载入中...50%" (9 characters) gives
        // 108 and x = 66.
        int strLen = progressText.length() * 12;
        int x = (240 - strLen) >> 1;
        Globals.bitmapFont.drawString(g, progressText, x, textY, Graphics.TOP | Graphics.LEFT);

        g.setColor(0xffffff);
        Globals.bitmapFont.drawString(g, "小提示", 120, tipY, Graphics.HCENTER | Graphics.TOP);

        for (int i = 0; i < tipLines.length; i++) {
            Globals.bitmapFont.drawString(g, tipLines[i], 120, tipY + 14 * (i + 1), Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final void setProgress(int progress) {
        super.setProgress(progress);
        progressText = "载入中..." + Integer.toString(progress) + "%";
        // Uses the progress field set by the superclass call; for example, iconHeight 80 at 25
        // gives 20 rows.
        barHeight = iconHeight * this.progress / 100;
    }
}
