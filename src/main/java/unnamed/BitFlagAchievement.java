/*
 * Achievement whose unlock sets bit number index in GoodsStore's ownedGoods mask and then saves,
 * so index 2 adds the value 4.
 */
package unnamed;

public final class BitFlagAchievement extends Achievement {
    public BitFlagAchievement(int index) {
        this.index = index;
    }

    public final String getName() {
        return AchievementTable.getInstance().names[this.index];
    }

    public final void unlock() {
        GoodsStore.getInstance().ownedGoods |= 1 << this.index;
        GoodsStore.getInstance().save();
    }
}
