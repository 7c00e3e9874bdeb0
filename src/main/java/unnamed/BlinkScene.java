package unnamed;

import javax.microedition.lcdui.Graphics;

// 闪烁场景：在场景持续期间切换顶部提示的显示状态。
// `tick` 每次推进累加一次。当 `tick` 为偶数时，将 `game.showTop` 设为 `false`，否则为 `true`；场景结束时恢复为 `true`。
public final class BlinkScene extends TextScreen {

    // 对游戏场景的引用，供闪烁效果访问。
    private GameScreen2 game;

    // 闪烁计数。
    private int tick;

    // 构造函数：调用 Layer 初始化，并保存游戏场景引用；tick 默认从 0 开始。
    public BlinkScene(GameScreen2 game, String name) {
        super(name);
        this.game = game;
    }

    public final void draw(Graphics g) {
        // 不执行任何自定义绘制，仅使用父类逻辑。
        super.draw(g);
    }

    public final boolean advance() {
        // 累加闪烁 tick 并根据奇偶切换 showTop，然后由 Layer.advance() 判断是否结束。
        tick++;
        game.showTop = true;

        if (tick % 2 == 0) {
            game.showTop = false;
        }

        boolean done = super.advance();

        if (done) {
            game.showTop = true;
        }

        return done;
    }
}
