package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

// One song: title, artist, file base, index and best results per difficulty
public final class SaveData {
	// Difficulty played
	public int slot;

	// Song title
	public String title;

	// Artist
	public String artist;

	// Best score per difficulty
	public int[] bestScores = new int[4];

	// Best combo per difficulty
	public int[] bestCombos = new int[4];
	public int[] bestGrades = new int[4];
	public String fileBase;
	public int playTime;

	// Reads all fields from a DataInputStream (fields keep their values on error)
	public final void readFrom(DataInputStream stream) {
		try {
			// If the stream ends early, fields read so far take the new values and later ones keep
			// their old values.
			title = stream.readUTF();
			artist = stream.readUTF();
			fileBase = stream.readUTF();
			playTime = stream.readInt();
			for (int i = 0; i < bestScores.length; i++) {
				bestScores[i] = stream.readInt();
			}
			for (int i = 0; i < bestCombos.length; i++) {
				bestCombos[i] = stream.readInt();
			}
			for (int i = 0; i < bestGrades.length; i++) {
				bestGrades[i] = stream.readInt();
			}

		} catch(Exception localException) {
			// intentionally empty - values read so far remain
		}
	}

	// Resets all stats to default values
	public final void reset() {
		// The title, artist, fileBase and playTime are left unchanged. Grades reset to
		// Globals.noGrade, not 0.
		for (int i = 0; i < bestScores.length; i++) {
			bestScores[i] = 0;
			bestCombos[i] = 0;
			bestGrades[i] = Globals.noGrade;
		}
	}

	// Serializes all fields to a byte array for RecordStore writes
	public final byte[] toBytes() {
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			// writeUTF throws on a null string. That lands in the catch, so callers can get null.
			dataStream.writeUTF(title);
			dataStream.writeUTF(artist);
			dataStream.writeUTF(fileBase);
			dataStream.writeInt(playTime);
			for (int i = 0; i < bestScores.length; i++) {
				dataStream.writeInt(bestScores[i]);
			}
			for (int i = 0; i < bestCombos.length; i++) {
				dataStream.writeInt(bestCombos[i]);
			}
			for (int i = 0; i < bestGrades.length; i++) {
				dataStream.writeInt(bestGrades[i]);
			}
			return byteStream.toByteArray();
		} catch(Exception localException) {
			// intentionally empty - returns null on error
		}
		return null;
	}
}
