package unnamed;

import javax.microedition.lcdui.Graphics;

// 场景抽象基类：定义推进场景状态和绘制场景内容的基本行为。
public abstract class Scene {

    // 推进场景，场景结束时返回 true。
    public abstract boolean advance();

    // 绘制场景的内容。
    public abstract void draw(Graphics g);
}
