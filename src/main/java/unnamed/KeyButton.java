package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// 舞蹈轨道按键基类：维护位置、按键映射和按键命中检测。
public abstract class KeyButton {

    public Animation imageOn;

    public Animation imageOff;

    // 播放统计对象。
    public PlayStats timer;

    public boolean visible = true;

    // 该轨道关联的按键索引。
    public int keyIndex;

    // 此元素在时间轴上的起点。
    public int start;

    // 此元素在时间轴上的持续长度。
    public int length;

    public int extra;

    // 用于检查当前帧按键状态。
    public KeyState keypad;

    // 绘图或命中检测使用的主锚点位置。
    public Point anchor;

    // 用于备用命中测试区域的辅助锚点。
    public Point anchorAlt;

    public KeyButton() {
    }

    public KeyButton(int keyIndex) {
        // 保存该轨道关联的按键索引。
        this.keyIndex = keyIndex;
    }

    // 方向键按住，且时间落在 [start - eps, start + length + eps] 内时返回 true。
    public final boolean isPressedAt(int playhead, int eps) {
        if (!keypad.isDirectionHeld(keyIndex)) {
            return false;
        }

        // Both window ends are inclusive. For example, start 3000, length 0 and eps 200 accept
        // 2800 to 3200.
        if (playhead < start - eps || playhead > start + length + eps) {
            return false;
        }

        return true;
    }

    // 方向键已松开，且时间位于结束点前后 eps 内时返回 true。
    public final boolean isReleasedAt(int playhead, int eps) {
        if (keypad.isDirectionHeld(keyIndex)) {
            return false;
        }

        // Only the end point matters here. Releasing before start + length - eps fails.
        if (playhead < start + length - eps || playhead > start + length + eps) {
            return false;
        }

        return true;
    }

    // 数字键按住或最近触点靠近 anchor，且时间落在扩展窗口内时返回 true。
    public final boolean isTouchedAt(int playhead, int eps) {
        // Key code 48 + keyIndex is the digit key for this track, so keyIndex 3 maps to 51, the
        // '3' key. A held digit key or a touch inside a 14px box around anchor both count.
        if (
            !keypad.isHeld((byte)KeyState.keyToIndex(48 + keyIndex))
            && !near(new Point(KeyState.touchX, KeyState.touchY), anchor, 14)
        ) {
            return false;
        }

        if (playhead < start - eps || playhead > start + length + eps) {
            return false;
        }

        return true;
    }

    // 数字键未按住且最近触点不在 anchorAlt 附近，同时时间刚过结束点 eps 以内时返回 true。
    public final boolean isLetGoAt(int playhead, int eps) {
        // Both inputs must be off. Unlike isReleasedAt, the window opens exactly at start + length
        // rather than eps before it.
        if (
            !keypad.isHeld((byte)KeyState.keyToIndex(48 + keyIndex))
            && !near(new Point(KeyState.touchX, KeyState.touchY), anchorAlt, 14)
        ) {
            if (playhead < start + length || playhead > start + length + eps) {
                return false;
            }

            return true;
        }

        return false;
    }

    // 数字键按住或最近触点靠近 anchorAlt，且时间落在 [start, start + length] 内时返回 true。
    public final boolean isHit(int playhead) {
        if (
            !keypad.isHeld((byte)KeyState.keyToIndex(48 + keyIndex))
            && !near(new Point(KeyState.touchX, KeyState.touchY), anchorAlt, 14)
        ) {
            return false;
        }

        // This check has no eps tolerance.
        if (playhead < start || playhead > start + length) {
            return false;
        }

        return true;
    }

    // 数字键按住或最近触点靠近 anchor，且时间落在 [start, start + length] 内时返回 true。
    public final boolean tryPress(int playhead) {
        if (
            !keypad.isHeld((byte)KeyState.keyToIndex(48 + keyIndex))
            && !near(new Point(KeyState.touchX, KeyState.touchY), anchor, 14)
        ) {
            return false;
        }

        // This check has no eps tolerance, unlike isTouchedAt.
        if (playhead < start || playhead > start + length) {
            return false;
        }

        // 命中成功后立即清空键盘状态，避免同一次输入被重复消费。
        keypad.reset();

        return true;
    }

    // 从数据流读取起点、长度与主锚点。
    public void load(DataInputStream in) {
        try {
            // This leading byte is read and discarded.
            in.readByte();
            // Shorts are read unsigned and scaled by 100, so a stored 30 becomes 3000. The largest
            // value, 6553500, still fits in an int. On an exception, fields read so far keep their
            // new values.
            start = (in.readShort() & 65535) * 100;
            length = (in.readShort() & 65535) * 100;
            anchor = new Point(in.readShort(), in.readShort());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 命中判定：完美或良好，计分并显示对应文字
    protected final void judge(WordAnimation word, boolean perfect) {
        timer.recordHit(perfect ? 0 : 1);
        word.setWordIndex(perfect ? 0 : 1);
    }

    // 舞王按键标记：时刻 time 距 start 超过 100ms 时画数字，之后画按键灯
    protected final void drawKey(Graphics g, int time) {
        // keyNumImage holds keyLightImages.length - 1 frames of equal width side by side.
        int w = DanceScreen.keyNumImage.getWidth() / (DanceScreen.keyLightImages.length - 1);
        int h = DanceScreen.keyNumImage.getHeight();
        int index = keyIndex - 1;
        // Index 7 reuses frame 6, while keyLightImages is still indexed by keyIndex - 1.
        if (index == 7) index = 6;
        // The number shows while more than 100 remains before start. From then on the light
        // replaces it.
        if (start - time > 100) {
            DrawUtil.drawImagePart(g, DanceScreen.keyNumImage, anchor.x - w / 2, anchor.y - h / 2, index * w, 0, w, h);
            g.drawImage(DanceScreen.keyNumBackImage, anchor.x, anchor.y + 14, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            g.drawImage(DanceScreen.keyLightImages[keyIndex - 1], anchor.x, anchor.y + 14 + 1, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    public abstract void update();

    public abstract boolean paint(Graphics g);

    public abstract boolean handleKey(int key);

    public abstract void tick(int playhead);

    public abstract Point getPosition(int index);

    // 两点在各轴上的差都不超过 eps 时返回 true。
    public static boolean near(Point a, Point b, int eps) {
        // This is a square test, inclusive on each axis. With eps 14 it covers a 29x29 box.
        return (
            a.x >= b.x - eps
            && a.x <= b.x + eps
            && a.y >= b.y - eps
            && a.y <= b.y + eps
        );
    }
}
