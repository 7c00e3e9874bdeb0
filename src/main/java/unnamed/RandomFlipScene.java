package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

// 随机翻转星位场景：绘制评分图标，并为星位精灵随机切换动画。
public final class RandomFlipScene extends TextScreen {

    // 游戏场景引用，用于访问 starSprites 和 gradeImages。
    private GameScreen2 screen;

    // 评分类型，决定图标与星位精灵组。
    private int grade;

    // 当前评分类型对应的星位精灵数组（来自 GameScreen.starSprites）。
    public Animation[] tiles;

    // 用于随机选择动画的随机数生成器。
    private Random rng;

    // 已绘制的帧数。
    private int frameCount;

    // 构造函数：初始化场景。类型为 3 时不使用星位精灵。
    public RandomFlipScene(GameScreen2 screen, String text) {
        // 将文本转发给 Layer。
        super(text);

        this.screen = screen;
        // Text must parse as an int. Grade indexes gradeImages directly but starSprites by grade -
        // 1.
        grade = Integer.parseInt(text);

        // For rankPoor, tiles and rng stay null. draw() tests the same condition before drawTiles
        // runs.
        if (grade != Globals.rankPoor) {
            tiles = screen.starSprites[grade - 1];
            rng = new Random();

            for (int i = 0; i < tiles.length; i++) {
                // This always yields 0 or 1. Even abs(Integer.MIN_VALUE) stays negative but is
                // even, so it gives 0.
                tiles[i].setAnimation(Math.abs(rng.nextInt()) % 2);
            }
        }
    }

    // 绘制评分图标，(120, 80) 为顶部居中锚点。
    private void drawIcon(Graphics g) {
        // Anchor 17 is TOP | HCENTER.
        g.drawImage(screen.gradeImages[grade], 120, 80, 17);
        // Frames are counted here, so advance() ends the scene after 50 draws, not 50 advance
        // calls.
        frameCount++;
    }

    public final boolean advance() {
        if (frameCount >= 50) {
            return true;
        }

        return false;
    }

    public final void draw(Graphics g) {
        drawIcon(g);

        if (grade != Globals.rankPoor) {
            drawTiles(g);
        }
    }

    // 每帧渲染星位精灵，并在精灵 advanceFrame 返回 true 时重新随机化。
    private void drawTiles(Graphics g) {
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].draw(g);

            // 为该精灵重新选择一个随机动画。
            if (tiles[i].advanceFrame()) {
                tiles[i].setAnimation(Math.abs(rng.nextInt()) % 2);
            }
        }
    }
}
