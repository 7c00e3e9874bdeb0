package unnamed;

// 定点数学工具。
public final class FixedMath {
    // 定点数缩放比例。
    private static int SCALE = 4096;

    private static int OFFSET = 12868;

    // 定点常量表。
    private static int[] TABLE = {
        SCALE, 11134, 30266, 82270, 223636
    };

    // 返回整数绝对值。
    public static int abs(int value) {
        if (value < 0) {
            return -value;
        }

        return value;
    }
}
