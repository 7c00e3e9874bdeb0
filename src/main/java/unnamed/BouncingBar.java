/*
 * Animates a bar in the box's border color that runs round the inside of a BorderBox perimeter
 * whose top-left corner is (x, y). Each step call seeds the start point if needed and moves the
 * head by speed. It then lets bounceOff carry the head round a corner, and drawSegments paints the
 * bar. Direction 0 climbs the right side, 1 descends the left side, 2 runs left along the top and
 * 3 runs right along the bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BouncingBar {
   private int length;
   private int speed;
   private int posX;
   private int posY;
   private int direction;
   private BorderBox bounds;
   private int startMode;

   public BouncingBar(BorderBox bounds, int length, int speed, int startMode) {
      this.bounds = bounds;
      this.length = length;
      this.speed = speed;
      this.startMode = startMode;
   }

   public final void step(Graphics g, int x, int y) {
      // While posX and posY are both zero, as on the first call, mode 0 starts at the top-left
      // corner heading left and mode 1 starts at the bottom-right heading right. Either one wraps
      // round its corner within the same step.
      if (this.posX == 0 && this.posY == 0 && this.startMode == 0) {
         this.direction = 2;
         this.posX = x;
         this.posY = y;
      } else if (this.posX == 0 && this.posY == 0 && this.startMode == 1) {
         this.direction = 3;
         this.posX = x + this.bounds.width;
         this.posY = y + this.bounds.height;
      }

      switch (this.direction) {
         case 0:
            this.posY -= this.speed;
            break;
         case 1:
            this.posY += this.speed;
            break;
         case 2:
            this.posX -= this.speed;
            break;
         case 3:
            this.posX += this.speed;
            break;
         default:
      }

      this.bounceOff(x, y);
      this.drawSegments(g, x, y);
   }

   // Wraps the bar head around a corner when it passes an edge of the box.
   private void bounceOff(int x, int y) {
      if (this.posX < x) {
         // Overshoot past an edge is carried onto the next side: with x = y = 0, thickness 2 and
         // posX = -3, the head moves to (0, 5) heading down.
         this.posY = x - this.posX + this.bounds.thickness + y;
         this.posX = x;
         this.direction = 1;
      } else if (this.posY > y + this.bounds.height) {
         this.posX = x + (this.posY - (y + this.bounds.height)) + this.bounds.thickness;
         this.posY = y + this.bounds.height - this.bounds.thickness;
         this.direction = 3;
      } else if (this.posX > x + this.bounds.width) {
         this.posY = y + this.bounds.height - this.bounds.thickness - (this.posX - (x + this.bounds.width));
         this.posX = x + this.bounds.width - this.bounds.thickness;
         this.direction = 0;
      } else if (this.posY < y) {
         this.posX = x + this.bounds.width - (y - this.posY + this.bounds.thickness);
         this.posY = y;
         this.direction = 2;
      }

   }

   private void drawSegments(Graphics g, int x, int y) {
      g.setColor(this.bounds.borderColor);
      switch (this.direction) {
         case 0:
            // If the bar does not yet fit on the right side, its tail stays on the bottom edge:
            // length 20 with the head 8 above the bottom draws 12 pixels along the bottom and 8 up
            // the side.
            if (y + this.bounds.height - this.posY >= this.length) {
               g.fillRect(x + this.bounds.width - this.bounds.thickness + 1, this.posY, this.bounds.thickness, this.length);
            } else {
               g.fillRect(x + this.bounds.width - (this.length - (y + this.bounds.height - this.posY)), y + this.bounds.height - this.bounds.thickness + 1, this.length - (y + this.bounds.height - this.posY), this.bounds.thickness);
               g.fillRect(x + this.bounds.width - this.bounds.thickness + 1, this.posY, this.bounds.thickness, y + this.bounds.height - this.posY);
            }
            break;
         case 1:
            // Heading down the left side, any part not yet past the top corner is drawn along the
            // top edge.
            if (this.posY - y >= this.length) {
               g.fillRect(x, this.posY - this.length, this.bounds.thickness, this.length);
            } else {
               g.fillRect(x, y, this.length - (this.posY - y), this.bounds.thickness);
               g.fillRect(x, y, this.bounds.thickness, this.posY - y);
            }
            break;
         case 2:
            // Heading left, the leftover tail runs down the right side.
            if (x + this.bounds.width - this.posX >= this.length) {
               g.fillRect(this.posX, y, this.length, this.bounds.thickness);
            } else {
               g.fillRect(this.posX, y, x + this.bounds.width - this.posX, this.bounds.thickness);
               g.fillRect(x + this.bounds.width - this.bounds.thickness + 1, y, this.bounds.thickness, this.length - (x + this.bounds.width - this.posX));
            }
            break;
         case 3:
            // Heading right, the leftover tail runs up the left side.
            if (this.posX - x >= this.length) {
               g.fillRect(this.posX - this.length, y + this.bounds.height - this.bounds.thickness + 1, this.length, this.bounds.thickness);
            } else {
               g.fillRect(x, y + this.bounds.height - (this.length - (this.posX - x)), this.bounds.thickness, this.length - (this.posX - x));
               g.fillRect(x, y + this.bounds.height - this.bounds.thickness + 1, this.posX - x, this.bounds.thickness);
            }
      }

   }
}
