/*
 * Base for counted achievements: each subclass sets an index that selects its name and target from
 * AchievementTable, while its progress count is read from and written back through SmsSendPanel.
 */
package unnamed;

public abstract class Achievement {
    public int index = 0;
    public int count;

    public abstract void unlock();

    public String getName() {
        return AchievementTable.getInstance().names[this.index];
    }

    public final int getRemaining() {
        this.count = SmsSendPanel.getInstance().getCount(this.index);
        return AchievementTable.getInstance().targets[this.index] - this.count;
    }

    public final void increment() {
        ++this.count;
        SmsSendPanel.getInstance().setCount(this.index, this.count);
        // When the count reaches the table target it is stored back as zero, so with a target of 3
        // a count of 2 becomes 3 and then 0; saveCounts runs either way.
        if (AchievementTable.getInstance().targets[this.index] == this.count) {
            this.count = 0;
            SmsSendPanel.getInstance().setCount(this.index, this.count);
        }
        SmsSendPanel.getInstance().saveCounts();

    }

    public static void resetAll() {
        SmsSendPanel.getInstance().saveCounts();
    }
}
