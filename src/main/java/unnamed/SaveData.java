package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

// Save record with player info and per-stage statistics
public final class SaveData {
	// Slot number
	public int slot;

	// Player name
	public String playerName;

	// Location display string
	public String stageName;

	// Per-stage star ratings
	public int[] stars = new int[4];

	// Per-stage kill counts
	public int[] kills = new int[4];
	public int[] bestTimes = new int[4];
	public java.lang.String timestamp;
	public int playTime;

	// Reads all fields from a DataInputStream (fields keep their values on error)
	public final void readFrom(DataInputStream stream) {
		try {
			playerName = stream.readUTF();
			stageName = stream.readUTF();
			timestamp = stream.readUTF();
			playTime = stream.readInt();
			for (int i = 0; i < stars.length; i++) {
				stars[i] = stream.readInt();
			}
			for (int i = 0; i < kills.length; i++) {
				kills[i] = stream.readInt();
			}
			for (int i = 0; i < bestTimes.length; i++) {
				bestTimes[i] = stream.readInt();
			}

		} catch(Exception localException) {
			// intentionally empty - values read so far remain
		}
	}

	// Resets all stats to default values
	public final void reset() {
		for (int i = 0; i < stars.length; i++) {
			stars[i] = 0;
			kills[i] = 0;
			bestTimes[i] = Globals.noGrade;
		}
	}

	// Serializes all fields to a byte array for RecordStore writes
	public final byte[] toBytes() {
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			dataStream.writeUTF(playerName);
			dataStream.writeUTF(stageName);
			dataStream.writeUTF(timestamp);
			dataStream.writeInt(playTime);
			for (int i = 0; i < stars.length; i++) {
				dataStream.writeInt(stars[i]);
			}
			for (int i = 0; i < kills.length; i++) {
				dataStream.writeInt(kills[i]);
			}
			for (int i = 0; i < bestTimes.length; i++) {
				dataStream.writeInt(bestTimes[i]);
			}
			return byteStream.toByteArray();
		} catch(Exception localException) {
			// intentionally empty - returns null on error
		}
		return null;
	}
}
