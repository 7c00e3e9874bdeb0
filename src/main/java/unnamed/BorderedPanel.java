package unnamed;

import javax.microedition.lcdui.Graphics;

// 带边框的滚动文本面板：绘制多层矩形边框作为背景。
public final class BorderedPanel extends ScrollingTextPanel {

    // 边框在面板高度之外额外包含的高度。
    private int lineHeight = 16;

    // 构造函数：将文本和面板坐标、尺寸交给 ScrollingTextPanel。
    public BorderedPanel(String text, int x, int y, int w, int h) {
        super(text, x, y, w, h);
    }

    public final void drawBackground(Graphics g) {
        // 外框。
        g.setColor(45, 84, 201);
        // The three fills shrink by one pixel per side, leaving a 1px blue ring and a 1px white
        // ring around the inner fill. Each fill also extends lineHeight below the panel.
        g.fillRect(x - 4, y - 4, width + 8, height + lineHeight + 8);

        // 白色边框。
        g.setColor(255, 255, 255);
        g.fillRect(x - 3, y - 3, width + 6, height + lineHeight + 6);

        // 内填充色块。
        g.setColor(72, 81, 204);
        g.fillRect(x - 2, y - 2, width + 4, height + lineHeight + 4);

        // 恢复默认颜色。
        g.setColor(192, 211, 231);
    }
}
