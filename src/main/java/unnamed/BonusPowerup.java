/*
 * Achievement number 9, whose unlock adds five hints and saves the store.
 */
package unnamed;

public final class BonusPowerup extends Achievement {
	public BonusPowerup() {
		index = 9;
	}

	public final void unlock() {
		GoodsStore.getInstance().hintCount += 5;
		GoodsStore.getInstance().save();
	}
}
