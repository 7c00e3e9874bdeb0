/*
 * Plays one key-effect animation at a fixed key position. The constructor takes the key number
 * from the first character of parms and the animation index from all characters after it, then
 * points the host's shared effect animation at that key's coordinates. draw paints and steps that
 * animation each frame, and advance reports the step done once it has finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelStep extends Scene {
  private DanceScreen host;
  private int key;
  private int animIndex;
  private KeyButton note;
  

  public LevelStep(DanceScreen host, String parms)
  {
	  this.host = host;
	  
  	  key = Integer.parseInt(parms.substring(0,1));
      animIndex = Integer.parseInt(parms.substring(1,2));
      
      note = new Actor(host.word,key);
      note.anchor = new Point(Globals.keyPositions[key - 1][0], Globals.keyPositions[key - 1][1]);
      
      // This replaces the single-digit index read above, so "312" gives key 3 and animation 12.
      animIndex = Integer.parseInt(parms.substring(1));

      note.imageOn = host.effectAnim;
      note.imageOn.setAnimation(animIndex);
      note.imageOn.setPosition(Globals.keyPositions[key - 1][0], Globals.keyPositions[key - 1][1]);

      host.word.setWordIndex(0);
  }

  public final boolean advance() 
  {
	  // Clears the last key pressed on every frame, so input never carries past this step.
	  GameScreen2.lastKey = 0;
      if (note.imageOn.isFinished())
        return true;
      return false;
  }

  public final void draw(Graphics canvas) 
  {
	  note.imageOn.draw(canvas);
	  note.imageOn.advanceFrame();
	  host.word.paint(canvas, 120, 60);
  }
}
