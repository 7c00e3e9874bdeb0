package unnamed;

import javax.microedition.lcdui.Graphics;

// 计时场景：经过指定次数的推进后结束，不绘制任何内容。
public final class CountdownScene extends Scene {

    // 当前经过的 tick 数量。
    private int count;

    // 需要等待的 tick 数量。
    private int target;

    // 创建场景，target 由传入文本解析，count 从 0 开始。
    public CountdownScene(String lable) {
        // 将传入的标签文本解析成 tick 目标值。
        target = Integer.parseInt(lable);
        count = 0;
    }

    // 每帧调用，累积计数并返回是否达到目标。
    public final boolean advance() {
        count++;

        if (count >= target) {
            return true;
        }

        return false;
    }

    public final void draw(Graphics g) {
        // 不绘制任何内容，仅用于倒计时控制。
    }
}
