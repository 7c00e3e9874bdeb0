package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Loads a tile-based image atlas with frame and animation data
public final class TileMap {
	// Animation table: [animIndex][frameIndex] -> [duration, frameTableIndex]
	public int[][][] animationTable = null;

	// Frame table: [frameIndex][partIndex] -> source rect data
	public int[][][] frameTable = null;

	// Source rectangle table: [partIndex] -> [x, y, width, height]
	public int[][] sourceRects = null;

	// The sprite sheet image
	public Image sheetImage = null;
public TileMap(String path) {
		try {
			load(path);
		} catch(Exception exception) {
			exception.printStackTrace();
		}
		
		}

	// Loads the sprite sheet image and data tables from the archive file
	private void load(String path) throws IOException {
		// getResourceAsStream returns null for a missing resource, so the first read fails and the
		// constructor's catch handles it.
		InputStream inputStream = getClass().getResourceAsStream(path);
		DataInputStream dataInput = new DataInputStream(inputStream);
	byte[] imageBuffer = null;
		// The file starts with an int byte length and that many bytes of image data. The rest is
		// table data.
		int imageLength = dataInput.readInt();
		imageBuffer = new byte[imageLength];
		dataInput.readFully(imageBuffer);
	ByteArrayInputStream imageStream = new ByteArrayInputStream(imageBuffer);
		sheetImage = Image.createImage( imageStream );
		imageStream.close();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] chunk = new byte[5 * 1024];
	// The remainder is read in 5 KB chunks until read returns -1. A read of 0 bytes just loops
	// again.
	int count = dataInput.read(chunk);
		while (count >= 0) {
			if (count > 0) {
				outputStream.write(chunk, 0, count);
			}
			count = dataInput.read(chunk);
		}
	byte[] tableData = outputStream.toByteArray();
		outputStream.close();
		dataInput.close();
		DataInputStream tableInput =
			new DataInputStream( new ByteArrayInputStream(tableData) );
	// The sections must be read in file order: rectangles, then frames, then animations.
	readSourceRects(tableInput);
		readFrames(tableInput);
		readAnimations(tableInput);
		tableInput.close();
		}

	// Reads the source rectangle table
	private void readSourceRects(DataInputStream stream) throws IOException {
		short count = stream.readShort();
		sourceRects = new int[count][4];
		for (int i = 0; i < count; i++) {
			sourceRects[i][0] = stream.readShort();
			sourceRects[i][1] = stream.readShort();
			sourceRects[i][2] = stream.readShort();
			sourceRects[i][3] = stream.readShort();
						}
		}

	// Reads the frame table with sprite quad descriptions
private void readFrames(DataInputStream stream) throws IOException {
			short count = stream.readShort();
			frameTable = new int[count][][];
			for (int i = 0; i < count; i++) {
		boolean hasPrev, hasNext;
				// Each frame can hold two optional rectangles of four shorts. They are read and
				// discarded only to keep the stream aligned.
				if (hasPrev = stream.readBoolean()) {
					stream.readShort();
					stream.readShort();
					stream.readShort();
					stream.readShort();
								}
				if (hasNext = stream.readBoolean()) {
					stream.readShort();
					stream.readShort();
					stream.readShort();
					stream.readShort();
								}
		short partCount = stream.readShort();
				frameTable[i] = new int[partCount][4];
				for (int p = 0; p < partCount; p++) {
					frameTable[i][p][0] = stream.readShort();
					// Each part is [source rect index, flip mode, x offset, y offset]. The flip
					// mode is one byte; the others are shorts.
					frameTable[i][p][1] = stream.readByte();
					frameTable[i][p][2] = stream.readShort();
					frameTable[i][p][3] = stream.readShort();
										}
			}
		}

	// Reads the animation table; animation names are skipped
private void readAnimations(DataInputStream stream) throws IOException {
			short count = stream.readShort();
			animationTable = new int[count][][];
			for (int i = 0; i < count; i++) {
		stream.readUTF();
		short frameCount = stream.readShort();
				animationTable[i] = new int[frameCount][2];
				for (int f = 0; f < frameCount; f++) {
					// Each entry is [duration, frame table index]. The duration is a signed byte,
					// so stored values above 127 come back negative.
					animationTable[i][f][0] = stream.readByte();
					animationTable[i][f][1] = stream.readShort();
										}
			}
		}

	// Draws a specific frame of an animation at the given position
public final void drawAnimation(Graphics g, int animIdx, int startFrame, int x, int y) {
		int frameNumber = animationTable[animIdx][startFrame][1];
		int[][] frameParts = frameTable[frameNumber];
	int partCount = frameParts.length;
		for (int i = 0; i < partCount; i++) {
			drawPart(g, frameParts[i], x, y);
				}
			}

	// Draws a single frame part with flipping and offset
private void drawPart(Graphics g, int[] part, int baseX, int baseY) {
		int srcIdx = part[0];
		int flipMode = part[1];
		int offsetX = part[2];
		int offsetY = part[3];
	int trans = 0;
	// Anchor 20 is TOP|LEFT. The flip modes use TRANS_MIRROR with TOP|RIGHT (24),
	// TRANS_MIRROR_ROT180 with BOTTOM|LEFT (36) and TRANS_ROT180 with BOTTOM|RIGHT (40). Each
	// flipped part is anchored at the opposite corner from the offset point.
	int anchor = 20;
		switch (flipMode) {
		case 0:
		default:
			break;

		case 1:
			trans = 2;
			anchor = 24;
			break;

		case 2:
			trans = 1;
			anchor = 36;
			break;

		case 3:
			trans = 3;
			anchor = 40;
			break;
		}
		int[] rect = sourceRects[srcIdx];
		DrawUtil.drawImageRegion(g, sheetImage, rect[0], rect[1], rect[2], rect[3], trans, baseX
			+ offsetX, baseY + offsetY, anchor);
	}

	// Returns the number of frames in the indexed animation, 0 if out of range
	public final int getFrameCount(int animIdx) {
		// Only this lookup checks the upper bound. getAnimationFrames rejects negative indexes
		// only.
		if (animIdx >= 0 && animIdx < animationTable.length) {
			return animationTable[animIdx].length;
		}
		return 0;
	}

	// Returns the animation table entry for the indexed animation
	public final int [][] getAnimationFrames(int animIdx) {
		if (animIdx < 0) {
			return null;
		}
		return animationTable[animIdx];
	}
}
