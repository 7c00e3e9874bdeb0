/*
 * Loads a box outline and per-row edge tables from the resource /rect3d.dat and draws them. The
 * constructor reads two shorts for point count and model width, eight corner points, a segment
 * count, the segment starts and lengths, then four edge tables of pointCount shorts each. draw
 * strokes the front face, two lines across the back corners and a line at each segment start.
 * drawSegment fills one segment's rows between any two edge or inner tables. The counts and
 * offsets are static, so each load overwrites them for every instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Rect3DModel {
   public static int pointCount = 300;
   public static int modelWidth = 200;
   public static int offsetX = 60;
   public static int offsetY = 171;
   public static int segmentCount = 17;
   public int color = 255;
   public Point frontTopLeft;
   public Point frontTopRight;
   public Point frontBottomRight;
   public Point frontBottomLeft;
   public Point backTopLeft;
   public Point backTopRight;
   public Point backBottomRight;
   public Point backBottomLeft;
   public int[] segmentStarts = null;
   public int[] segmentLengths = null;
   public int[] leftEdges = null;
   public int[] topEdges = null;
   public int[] middleEdges = null;
   public int[] rightEdges = null;
   public int[] leftInner = null;
   public int[] topInner = null;
   public int[] bottomInner = null;
   public int[] middleInnerLow = null;
   public int[] middleInnerHigh = null;
   public int[] rightInner = null;

   public Rect3DModel() throws IOException {
      this.load();
   }

   private void load() throws IOException {
      this.frontTopLeft = new Point();
      this.frontTopRight = new Point();
      this.frontBottomRight = new Point();
      this.frontBottomLeft = new Point();
      this.backTopLeft = new Point();
      this.backTopRight = new Point();
      this.backBottomRight = new Point();
      this.backBottomLeft = new Point();
      InputStream input = this.getClass().getResourceAsStream("/rect3d.dat");
      DataInputStream stream = new DataInputStream(input);
      pointCount = stream.readShort();
      modelWidth = stream.readShort();
      // Centers the model in a width of 240: a model width of 200 gives an offsetX of 20. This has
      // to come before readPoint, which adds offsetX to every x; offsetY is not read from the
      // file.
      offsetX = (240 - modelWidth) / 2;
      readPoint(stream, this.frontTopLeft);
      readPoint(stream, this.frontTopRight);
      readPoint(stream, this.frontBottomRight);
      readPoint(stream, this.frontBottomLeft);
      readPoint(stream, this.backTopLeft);
      readPoint(stream, this.backTopRight);
      readPoint(stream, this.backBottomRight);
      readPoint(stream, this.backBottomLeft);
      segmentCount = stream.readShort();
      this.segmentStarts = new int[segmentCount];

      int i;
      for(i = 0; i < segmentCount; ++i) {
         this.segmentStarts[i] = stream.readShort();
      }

      this.segmentLengths = new int[segmentCount];

      for(i = 0; i < segmentCount; ++i) {
         this.segmentLengths[i] = stream.readShort();
      }

      this.leftEdges = new int[pointCount];
      this.topEdges = new int[pointCount];
      this.middleEdges = new int[pointCount];
      this.rightEdges = new int[pointCount];
      this.leftInner = new int[pointCount];
      this.topInner = new int[pointCount];
      this.bottomInner = new int[pointCount];
      this.middleInnerLow = new int[pointCount];
      this.middleInnerHigh = new int[pointCount];
      this.rightInner = new int[pointCount];

      // Edge tables are indexed by row below frontTopLeft.y and hold screen x values.
      for(i = 0; i < pointCount; ++i) {
         this.leftEdges[i] = stream.readShort() + offsetX;
      }

      for(i = 0; i < pointCount; ++i) {
         this.topEdges[i] = stream.readShort() + offsetX;
      }

      for(i = 0; i < pointCount; ++i) {
         this.middleEdges[i] = stream.readShort() + offsetX;
      }

      for(i = 0; i < pointCount; ++i) {
         this.rightEdges[i] = stream.readShort() + offsetX;
      }

      // Inner tables sit 3 pixels inside the left and right edges and on either side of the top
      // and middle edges, so a left edge of 50 gives 53.
      for(i = 0; i < this.leftInner.length; ++i) {
         this.leftInner[i] = this.leftEdges[i] + 3;
         this.topInner[i] = this.topEdges[i] - 3;
         this.bottomInner[i] = this.topEdges[i] + 3;
         this.middleInnerLow[i] = this.middleEdges[i] - 3;
         this.middleInnerHigh[i] = this.middleEdges[i] + 3;
         this.rightInner[i] = this.rightEdges[i] - 3;
      }

      stream.close();
   }

   private static void readPoint(DataInputStream stream, Point point) throws IOException {
      point.x = stream.readShort() + offsetX;
      point.y = stream.readShort() + offsetY;
   }

   public final void draw(Graphics g) {
      g.setColor(this.color);
      drawEdge(g, this.frontTopLeft, this.frontTopRight);
      drawEdge(g, this.frontTopRight, this.frontBottomRight);
      drawEdge(g, this.frontBottomRight, this.frontBottomLeft);
      drawEdge(g, this.frontBottomLeft, this.frontTopLeft);
      drawEdge(g, this.backTopLeft, this.backBottomRight);
      drawEdge(g, this.backTopRight, this.backBottomLeft);

      for(int i = 0; i < segmentCount; ++i) {
         int row;
         // A segment starting at row 0 gets no separator line, because the front top edge already
         // covers that row.
         if ((row = this.segmentStarts[i]) > 0) {
            g.drawLine(this.leftEdges[row], row + this.frontTopLeft.y, this.rightEdges[row], row + this.frontTopLeft.y);
         }
      }

   }

   private static void drawEdge(Graphics g, Point from, Point to) {
      g.drawLine(from.x, from.y, to.x, to.y);
   }

   // Fills the rows of one segment between the given left and right edge tables.
   public final void drawSegment(Graphics g, int segment, int[] left, int[] right) {
      int firstRow;
      // Rows run inclusively, so a start of 40 and a length of 10 cover rows 40 to 50, and the
      // last segment gets three more. Every row must stay below pointCount or the table lookup
      // throws.
      int lastRow = (firstRow = this.segmentStarts[segment]) + this.segmentLengths[segment];
      if (segment == segmentCount - 1) {
         lastRow += 3;
      }

      for(int row = firstRow; row <= lastRow; ++row) {
         // Each line sits one pixel below its row and starts one pixel right of the left edge,
         // which keeps the fill off the outline on those sides.
         g.drawLine(left[row] + 1, row + this.frontTopLeft.y + 1, right[row], row + this.frontTopLeft.y + 1);
      }

   }
}
