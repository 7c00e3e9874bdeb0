package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelStep extends Scene {
  private DanceScreen host;
  private int stage;
  private int animIndex;
  private KeyButton scene;
  

  public LevelStep(DanceScreen host, String parms)
  {
	  this.host = host;
	  
  	  stage = Integer.parseInt(parms.substring(0,1));
      animIndex = Integer.parseInt(parms.substring(1,2));
      
      scene = new Actor(host.word,stage);
      scene.anchor = new Point(Globals.keyPositions[stage - 1][0], Globals.keyPositions[stage - 1][1]);
      
      animIndex = Integer.parseInt(parms.substring(1));

      scene.imageOn = host.effectAnim;
      scene.imageOn.setAnimation(animIndex);
      scene.imageOn.setPosition(Globals.keyPositions[stage - 1][0], Globals.keyPositions[stage - 1][1]);

      host.word.setWordIndex(0);
  }

  public final boolean advance() 
  {
	  GameScreen2.lastKey = 0;
      if (scene.imageOn.isFinished())
        return true;
      return false;
  }

  public final void draw(Graphics canvas) 
  {
	  scene.imageOn.draw(canvas);
	  scene.imageOn.advanceFrame();
	  host.word.paint(canvas, 120, 60);
  }
}
