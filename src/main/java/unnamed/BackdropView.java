/*
 * Draws an animated backdrop whose look is fixed by the mode given to the constructor. Modes 0 and
 * 1 load four lamp images and build back and front ScrollingSprite arrays, which are updated and
 * drawn inside a 240-wide clip that is sceneHeight rows tall. Mode 2 instead draws a fan of rope
 * lines shaped by advanceRope, plus randomly moving lines. drawBackground and drawScene share the
 * frame counter, and each increments it in mode 2, so whether a given call draws the rope depends
 * on how many calls came before it. All randomness comes from one shared Random.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BackdropView {
   private int mode;
   private Image[] lampImages;
   public ResourceUtil imageLoader = new ResourceUtil();
   private ScrollingSprite[] backParticles;
   private ScrollingSprite[] frontParticles;
   private int sceneHeight = 0;
   /**
    * One row of six colours per mode, indexed by mode; drawLights rotates the current mode's row
    * by replacing it with a new array.
    */
   public int[][] palettes = new int[][]{{16508553, 16235901, 15501708, 13396122, 11423094, 8992338}, {14610943, 11391206, 8238291, 4358319, 2775939, 1850969}, {4839773, 2803011, 1218617, 818228, 681501, 677647}};
   /**
    * Flips on every drawLights call; the palette rotates only on calls where it was true, so once
    * every two calls.
    */
   private boolean blinkPhase = false;
   private int frame = 0;
   /**
    * Number of lines drawScene draws, re-rolled to 1 or 2 every fourth frame; line i reads
    * lineEnds[2i], lineEnds[2i+1] and lineColors[i].
    */
   private int lineCount = 2;
   /**
    * Top and bottom x of each line as consecutive pairs; since lineCount is at most 2, only the
    * first four entries are read.
    */
   private int[] lineEnds = new int[]{10, 70, 110, 20, 140, 200};
   /**
    * Five (x, y) end points, copied into ropeShape whenever advanceRope is at step 0, so every
    * cycle restarts from this shape.
    */
   private int[] ropeStartShape = new int[]{0, 45, 40, 0, 126, 0, 187, 0, 240, 68};
   private int[] ropeShape= new int[]{0, 45, 40, 0, 126, 0, 187, 0, 240, 68};
   /**
    * Two sets of five colours, one colour per rope point; drawBackground uses set 1 and drawScene
    * uses set 0, and the chosen set is rotated on every drawRope call.
    */
   private int[][] ropeColors = new int[][]{{7460438, 4567335, 683264, 1789461, 337930}, {683264, 683264, 1789461, 1789461, 337930}};
   private int[] lineColors = new int[]{9903179, 14898563};
   /**
    * Position in advanceRope's cycle, from 0 to 7.
    */
   private int ropeStep = 0;
   private Random random = new Random();

   /**
    * Mode 0 loads /image/back/red0.png to red3.png and mode 1 loads the matching blue images. Any
    * other mode leaves the images and sprite arrays unset; the mode 2 drawing paths never touch
    * them.
    */
   public BackdropView(int mode, int sceneHeight) {
      this.mode = mode;
      this.sceneHeight = sceneHeight;
      int index;
      switch (mode) {
         case 0:
            this.lampImages = new Image[4];

            for(index = 0; index < this.lampImages.length; ++index) {
               this.lampImages[index] = this.imageLoader.loadImage((new StringBuffer()).append("/image/back/red").append(index).append(".png").toString());
            }

            this.backParticles = new ScrollingSprite[12];

            for(index = 0; index < this.backParticles.length; ++index) {
               this.backParticles[index] = new ScrollingSprite(this.randomInRange(0, 240), this.randomInRange(0, this.sceneHeight), this.randomInRange(3, 6), this.randomInRange(2, 3), this.lampImages, true);
            }

            this.frontParticles = new ScrollingSprite[8];
            // Only the first front sprite starts in a band 4 to 16 rows above the scene bottom,
            // with fixed arguments; the other seven start anywhere in the scene.
            this.frontParticles[0] = new ScrollingSprite(this.randomInRange(0, 240), this.randomInRange(this.sceneHeight - 16, this.sceneHeight - 4), 18, 0, this.lampImages, true);

            for(index = 1; index < this.frontParticles.length; ++index) {
               this.frontParticles[index] = new ScrollingSprite(this.randomInRange(0, 240), this.randomInRange(0, this.sceneHeight), this.randomInRange(12, 15), 1, this.lampImages, true);
            }

            return;
         case 1:
            this.lampImages = new Image[4];

            for(index = 0; index < this.lampImages.length; ++index) {
               this.lampImages[index] = this.imageLoader.loadImage((new StringBuffer()).append("/image/back/blue").append(index).append(".png").toString());
            }

            this.backParticles = new ScrollingSprite[20];

            for(index = 0; index < this.backParticles.length; ++index) {
               this.backParticles[index] = new ScrollingSprite(this.randomInRange(0, 240), this.randomInRange(0, this.sceneHeight), this.randomInRange(3, 6), this.randomInRange(2, 3), this.lampImages, false);
            }

            this.frontParticles = new ScrollingSprite[10];

            // With ten front sprites, 10 / 3 = 3 of them get the 15 to 18 range and argument 0,
            // and indices 3 to 9 get 12 to 15 and argument 1.
            for(index = 0; index < this.frontParticles.length / 3; ++index) {
               this.frontParticles[index] = new ScrollingSprite(this.randomInRange(0, 240), this.randomInRange(0, this.sceneHeight), this.randomInRange(15, 18), 0, this.lampImages, false);
            }

            for(index = this.frontParticles.length / 3; index < this.frontParticles.length; ++index) {
               this.frontParticles[index] = new ScrollingSprite(this.randomInRange(0, 240), this.randomInRange(0, this.sceneHeight), this.randomInRange(12, 15), 1, this.lampImages, false);
            }
         // Modes other than 0 and 1 need no setup here.
         default:
      }
   }

   // Returns a copy shifted one place to the right, the last element wrapping to the front.
   private static int[] rotateRight(int[] values) {
      int[] rotated;
      (rotated = new int[values.length])[0] = values[values.length - 1];
      System.arraycopy(values, 0, rotated, 1, values.length - 1);
      return rotated;
   }

   /**
    * Paints six dots and their mirror images about x = 120 in the current palette. A right dot at
    * 240 - x - 4 mirrors a 4-pixel dot at x, so for x = 118 both dots land at 118 and the
    * innermost pair is one dot. Each rotation moves every colour one dot outward, and the
    * outermost colour wraps to the centre.
    */
   public final void drawLights(Graphics g) {
      if (this.blinkPhase) {
         this.blinkPhase = false;
         this.palettes[this.mode] = rotateRight(this.palettes[this.mode]);
      } else {
         this.blinkPhase = true;
      }

      int[] xs = new int[]{118, 100, 79, 56, 31, 7};
      int[] ys = new int[]{263, 263, 263, 262, 260, 257};

      for(int i = 0; i < 6; ++i) {
         g.setColor(this.palettes[this.mode][i]);
         g.fillArc(xs[i], ys[i], 4, 4, 0, 360);
         g.fillArc(240 - xs[i] - 4, ys[i], 4, 4, 0, 360);
      }
   }

   /**
    * In mode 2 this draws the rope with colour set 1 on even frames and counts the frame.
    * Otherwise it steps and paints only the back sprites, clipped to the scene, then widens the
    * clip back to 240 by 320.
    */
   public final void drawBackground(Graphics g) {
      if (this.mode == 2) {
         if (this.frame % 2 == 0) {
            this.drawRope(g, 1);
         }

         ++this.frame;
      } else {
         g.setClip(0, 0, 240, this.sceneHeight);

         for(int i = 0; i < this.backParticles.length; ++i) {
            this.backParticles[i].update(0, 0, 240, this.sceneHeight, this.random);
            this.backParticles[i].draw(g);
         }

         g.setClip(0, 0, 240, 320);
      }
   }

   /**
    * In mode 2 this draws the rope with colour set 0 on even frames, then the random lines.
    * Otherwise it steps and paints the back sprites and then the front sprites, so front sprites
    * cover back ones.
    */
   public final void drawScene(Graphics g) {
      int i;
      if (this.mode == 2) {
         if (this.frame % 2 == 0) {
            this.drawRope(g, 0);
         }

         for(i = 0; i < this.lineCount; ++i) {
            g.setColor(this.lineColors[i]);
            // Every fourth frame this line gets new ends and lineCount is re-rolled inside the
            // loop, so the loop bound can change mid-loop. With lineCount 2 and a re-roll to 1 at
            // i = 0, only one line is drawn that frame.
            if (this.frame % 4 == 0) {
               this.lineEnds[i * 2] = this.randomInRange(0, 240);
               this.lineEnds[i * 2 + 1] = this.randomInRange(0, 240);
               this.lineCount = this.randomInRange(1, 2);
            }

            // Each line runs from the top edge to the scene's bottom edge.
            g.drawLine(this.lineEnds[i * 2], 0, this.lineEnds[i * 2 + 1], this.sceneHeight);
         }

         ++this.frame;
      } else {
         g.setClip(0, 0, 240, this.sceneHeight);

         for(i = 0; i < this.backParticles.length; ++i) {
            this.backParticles[i].update(0, 0, 240, this.sceneHeight, this.random);
            this.backParticles[i].draw(g);
         }

         for(i = 0; i < this.frontParticles.length; ++i) {
            this.frontParticles[i].update(0, 0, 240, this.sceneHeight, this.random);
            this.frontParticles[i].draw(g);
         }

         g.setClip(0, 0, 240, 320);
      }
   }

   private void drawRope(Graphics g, int colorSet) {
      // The colours rotate on every call, independently of the shape step, so the colour pattern
      // travels along the fan.
      this.ropeColors[colorSet] = rotateRight(this.ropeColors[colorSet]);
      this.advanceRope();

      for(int i = 0; i < this.ropeShape.length; i += 2) {
         g.setColor(this.ropeColors[colorSet][i / 2]);
         // Every rope point is joined to (120, sceneHeight), so the five lines fan out from the
         // bottom centre.
         g.drawLine(this.ropeShape[i], this.ropeShape[i + 1], 120, this.sceneHeight);
      }

   }

   // Moves the rope end points through an eight-step cycle, then starts over from the initial shape.
   private void advanceRope() {
      // Step 0 restores the start shape. Steps 1 to 3 pull points toward the centre, steps 4 and 5
      // push them outward, step 6 pins them to the side edges and lowers them, and step 7 raises
      // them and restarts the cycle.
      if (this.ropeStep == 0) {
         System.arraycopy(this.ropeStartShape, 0, this.ropeShape, 0, this.ropeStartShape.length);
         ++this.ropeStep;
      } else {
         int gap;
         int i;
         if (this.ropeStep < 4) {
            for(i = 0; i < this.ropeShape.length; i += 2) {
               gap = 120 - this.ropeShape[i];
               // Each move is between a third of the gap and the whole gap, so a point never
               // passes x = 120. A point at x = 0 has gap 120 and moves by 40 to 120; a point at x
               // = 240 has gap -120 and moves by -120 to -40. When the gap is negative, gap / 3 is
               // the larger bound, which is why the arguments are swapped.
               if (gap > 0) {
                  this.ropeShape[i] += this.randomInRange(gap / 3, gap);
               } else {
                  this.ropeShape[i] += this.randomInRange(gap, gap / 3);
               }

               this.ropeShape[i + 1] = 0;
            }
         } else if (this.ropeStep < 6) {
            // ropeShape.length / 4 is 2, so this loop takes points 0 and 1 (i = 0 and 2). It moves
            // each left by a third to two thirds of its x; for example, x = 120 ends between 40
            // and 80.
            for(i = 0; i <= this.ropeShape.length / 4; i += 2) {
               gap = this.ropeShape[i];
               this.ropeShape[i] -= this.randomInRange(gap / 3, gap * 2 / 3);
               this.ropeShape[i + 1] = 0;
            }

            // This loop starts at i = 4, so points 2, 3 and 4 move right by a third to two thirds
            // of their gap to 240; for example, x = 120 ends between 160 and 200.
            for(i = this.ropeShape.length / 4 + 2; i < this.ropeShape.length; i += 2) {
               gap = 240 - this.ropeShape[i];
               this.ropeShape[i] += this.randomInRange(gap / 3, gap * 2 / 3);
               this.ropeShape[i + 1] = 0;
            }
         } else if (this.ropeStep == 6) {
            for(i = 0; i <= this.ropeShape.length / 4; i += 2) {
               this.ropeShape[i] = 0;
               // Left points snap to x = 0 and right points to x = 240. Each y grows by between a
               // third of sceneHeight and the whole of it, added to the 0 set by earlier steps.
               this.ropeShape[i + 1] += this.randomInRange(this.sceneHeight / 3, this.sceneHeight);
            }

            for(i = this.ropeShape.length / 4 + 2; i < this.ropeShape.length; i += 2) {
               this.ropeShape[i] = 240;
               this.ropeShape[i + 1] += this.randomInRange(this.sceneHeight / 3, this.sceneHeight);
            }
         } else if (this.ropeStep == 7) {
            for(i = 0; i < this.ropeShape.length; i += 2) {
               this.ropeShape[i + 1] -= this.randomInRange(this.sceneHeight / 3, this.sceneHeight * 2 / 3);
            }

            // Returning here skips the increment below, so the next call starts again at step 0
            // and a full cycle takes eight calls.
            this.ropeStep = 0;
            return;
         }

         ++this.ropeStep;
      }

   }

   // Random value between min and max, both inclusive.
   private int randomInRange(int min, int max) {
      // nextInt can be negative, so its absolute value is taken before the modulo by the span. For
      // min 3 and max 6 the span is 4 and the result is 3 to 6.
      return Math.abs(this.random.nextInt()) % (max - min + 1) + min;
   }
}
