package unnamed;

import javax.microedition.lcdui.Graphics;

// 带时间轴文本场景：根据播放进度显示精灵与文字，并在关闭后切换为副标题。
public final class TimedTextScene extends TextScreen {

    // 是否已经显示了文本。
    private boolean revealed;

    // 时间是否已经到达 3000ms。
    private boolean finished;

    // 是否已经关闭了首段文本。
    private boolean dismissed;

    // 首帧标志，首次绘制时记录起始时间。
    private int started = 0;

    // 本场景显示的按键精灵。
    private KeyButton sprite;

    // 首段文本关闭后要显示的副标题文本。
    private String subtitle;

    // 记录当前场景的 PlayStats。
    private PlayStats stats = new PlayStats();

    // 场景开始的时间戳（毫秒），在首次 draw() 调用时确定。
    private int startTime;

    // 构造函数：解析标签字符串并创建精灵。
    public TimedTextScene(DanceScreen screen, String lable) {
        // 从完整标签文本中提取主标题部分（供 Layer.pager 使用）。
        super(lable.substring(1).substring(0, lable.substring(1).indexOf("|")));

        // 从标签文本中提取第二部分字幕。
        subtitle = lable.substring(1).substring(lable.substring(1).indexOf("|") + 1);

        // 将标签中的第一个字符解析为等级样式。
        int levelCode = Integer.parseInt(lable.substring(0, 1));
        // The label is a level digit, then the main text, '|', and the subtitle. For example,
        // "3Go|Next" gives level 3, text "Go" and subtitle "Next". A label without '|' throws in
        // the super call.
        sprite = new Actor(screen.word, levelCode);
        sprite.anchor = new Point(
            Globals.keyPositions[levelCode - 1][0],
            Globals.keyPositions[levelCode - 1][1]
        );
        // 精灵起始时间设为 3000ms。
        sprite.start = 3000;
        // The sprite records its results into this scene's stats.
        sprite.timer = stats;
    }

    public final boolean advance() {
        // 第一阶段：等待文本显示。
        if (!revealed) {
            return false;
        }

        // 第二阶段：文本可见时等待被用户关闭。
        if (revealed && !dismissed) {
            dismissed = super.advance();

            if (dismissed) {
                // 切换为副标题文本。
                super.pager.setText(subtitle);
            }

            return false;
        }

        // 第三阶段：字幕行可见时等待被关闭。
        if (finished) {
            return super.advance();
        }

        // 清除最近的按键。
        GameScreen2.lastKey = 0;

        return false;
    }

    public final void draw(Graphics g) {
        // 在首次调用此方法时记录起始时间。
        if (started == 0) {
            // The cast truncates, but int subtraction wraps, so elapsed stays correct.
            startTime = (int)System.currentTimeMillis();
            started++;
        } else {
            int elapsed = (int)System.currentTimeMillis() - startTime;

            // 阶段1：到达 2250ms 时显示文本。
            if (elapsed >= 2250 && !revealed) {
                // Moving startTime forward by the overshoot pins elapsed at 2250. For example, a
                // first reveal at 2290 moves startTime 40 ahead.
                int remaining = elapsed - 2250;
                startTime += remaining;
                elapsed = 2250;
                revealed = true;
            } else if (revealed && !dismissed) {
                // 阶段2：卡在 2250ms 直到文本框被关闭。
                int remaining = elapsed - 2250;
                // The clock stays paused every frame until dismissal, then runs on from 2250 and
                // reaches 3000 about 750ms later.
                startTime += remaining;
                elapsed = 2250;
            } else if (elapsed >= 3000) {
                // 阶段3：夹紧到 3000ms。场景完成。
                elapsed = 3000;
                // Once finished, elapsed is clamped to 3000 on every later frame.
                finished = true;
            }

            // 推进精灵并绘制它。
            sprite.tick(elapsed);
            sprite.paint(g);
        }

        // 首段文本等待关闭时，或时间到达 3000ms 后，绘制文本框。
        if ((revealed && !dismissed) || finished) {
            // This is drawn after the sprite, so the text box covers it.
            super.draw(g);
        }
    }
}
