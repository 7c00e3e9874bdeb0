package unnamed;

import javax.microedition.lcdui.Graphics;

// 文本面板基类：提供文字面板的基本绘制能力和状态支持。
public abstract class TextPanel {

    // 文字面板左边坐标，相对屏幕左侧的距离。
    public int left;

    public int top;

    public int width;

    public int height;

    // 按面板宽度折行后的文本行。
    public String[] lines;

    // 滚动绘制时的垂直偏移，初始为 height >> 1。
    public int scrollOffset;

    public TextPanel() {
    }

    // 构造函数：存储坐标、分割行以及计算滚动偏移。
    public TextPanel(String lable, int x, int y, int w, int h) {
        // 将文本分割为适合面板宽度的行数组。
        new ResourceUtil();
        lines = ResourceUtil.wrapText(lable, w);

        left = x;
        top = y;
        width = w;
        height = h;
        scrollOffset = h >> 1;
    }

    // 文本高度未超出面板时直接逐行绘制；
    // 超出时在裁剪区内逐帧向上滚动，并循环回到初始偏移。
    private void drawLines(Graphics g) {
        // 当总文本高度超出可见面板高度时执行带裁切的滚动绘制。
        if (lines.length * 14 > height) {
            g.setClip(left, top, width, height);

            for (int i = 0; i < lines.length; i++) {
                Globals.bitmapFont.drawString(g, lines[i], left, top + i * 14 + scrollOffset, 0);
            }

            g.setClip(0, 0, 240, 320);

            scrollOffset--;

            if (scrollOffset <= -lines.length * 14 + (height >> 1)) {
                scrollOffset = height >> 1;
            }
        } else {
            for (int i = 0; i < lines.length; i++) {
                Globals.bitmapFont.drawString(g, lines[i], left, top + i * 14, 0);
            }
        }
    }

    // 通用渲染顺序为：背景，然后文本。
    public void render(Graphics g) {
        drawFrame(g);
        drawLines(g);
    }

    // 绘制面板背景。
    public abstract void drawFrame(Graphics g);
}
