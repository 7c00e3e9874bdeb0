package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// Persistent store for goods/items state (owned, shown, equipped)
public final class GoodsStore {
	// Singleton instance
	private static GoodsStore instance = new GoodsStore();

	// Bitmask of owned goods (bit set = owned)
	public int ownedGoods = 0;

	// Bonus count
	public int bonusCount = 0;

	// Hint count
	public int hintCount = 0;

	// Bitmask of shown/hidden goods (bit set = shown)
	public int shownGoods = 0;

	// Bitmask of equipped goods (bit set = equipped)
	public int equippedGoods = 0;
public static GoodsStore getInstance() {
		return instance;
		}
	/**
	 * Loading runs when the singleton is created at class load. On failure all fields stay 0.
	 */
	private GoodsStore() {
		load();
	}

	// Returns whether the specified goods bit is set in the ownership bitmask
	public final boolean isOwned(int i) {
		// The bit index is meant to be 0..31. Java uses only the low 5 bits of a shift count, so i
		// = 32 tests bit 0 again.
		if ((ownedGoods >> i & 0x1) == 1) {
			return true;
		}
		return false;
		}

	// Returns whether the specified goods bit is set in the shown bitmask
	public final boolean isShown(int i) {
		if ((shownGoods >> i & 0x1) == 1) {
			return true;
		}
		return false;
		}

	// Returns whether the specified goods bit is set in the equipped bitmask
	public final boolean isEquipped(int i) {
		if ((equippedGoods >> i & 0x1) == 1) {
			return true;
		}
		return false;
		}

	// Serializes the goods state to the RecordStore
	public final void save() {
		try {
			RecordStore recordStore =
				RecordStore.openRecordStore("newgoods", true);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			// The write order must match load's read order: owned, bonus, hint, shown, equipped.
			// That is five ints, 20 bytes.
			dataStream.writeInt(ownedGoods);
			dataStream.writeInt(bonusCount);
			dataStream.writeInt(hintCount);
			dataStream.writeInt(shownGoods);
			dataStream.writeInt(equippedGoods);
			byte[] data = byteStream.toByteArray();
			// Always overwrites record 1, the record load adds when the store is new.
			recordStore.setRecord(1, data, 0, data.length);
			recordStore.closeRecordStore();
		} catch(Exception localException) {
			// intentionally empty
		}
	}

	// Loads the goods state from the RecordStore, or creates a default record
	private void load() {
		try {
			RecordStore recordStore =
				RecordStore.openRecordStore("newgoods", true);
			// Fresh store: the current values, all 0 at this point, are written as the first
			// record.
			if (recordStore.getNumRecords() == 0) {
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream dataStream = new DataOutputStream(byteStream);
				dataStream.writeInt(ownedGoods);
				dataStream.writeInt(bonusCount);
				dataStream.writeInt(hintCount);
				dataStream.writeInt(shownGoods);
				dataStream.writeInt(equippedGoods);
				byte[] data = byteStream.toByteArray();
				recordStore.addRecord(data, 0, data.length);
				recordStore.closeRecordStore();
				return;
			}
			byte[] data = recordStore.getRecord(1);
			recordStore.closeRecordStore();
			DataInputStream dataStream =
				new DataInputStream(new ByteArrayInputStream(data));
			// If the record is too short, the read throws partway. Fields already read keep their
			// new values and the rest stay 0.
			ownedGoods = dataStream.readInt();
			bonusCount = dataStream.readInt();
			hintCount = dataStream.readInt();
			shownGoods = dataStream.readInt();
			equippedGoods = dataStream.readInt();
		} catch(Exception localException) {
			// intentionally empty
		}
	}
}
