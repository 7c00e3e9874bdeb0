/*
 * Runs one practice track and repeats it until enough notes are hit. The constructor starts a
 * thread whose run loads the session's current slot, restarts the game and starts the music.
 * advance then watches the shared GameScreen2 flags. At the end of the track it either moves the
 * session to the next slot or shows this screen's text as a prompt before a retry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingTrack extends TextScreen implements Runnable {
  private boolean promptShown;
  private DanceScreen game;
  public PlayStats stats;

 public LoadingTrack(DanceScreen owner, String text)
  {
	super(text.substring(text.indexOf("|") + 1));  //only the text after the first '|' is shown
	new KeyState();
    stats = new PlayStats();
    this.game = owner;
    // The PlayStats made above is replaced by the game's playState once run has loaded the tracks.
    new Thread(this).start();
 }

 /**
  * Adds this track's per-kind hit counts and action count into the GameScreen2 totals, and returns
  * the hits for every kind except index 2.
  */
 private int tallyHits() 
 {
    int hits = 0;

    for(int i = 0; i < stats.hitCounts.length; i++) 
    {
      GameScreen2.hitCounts[i] += stats.hitCounts[i];
      if (i != 2) {
        hits += stats.hitCounts[i];
      }
    }
    GameScreen2.moves += stats.actionCount;
    return hits;
  }

  public final boolean advance() 
  {
    // While notes are stopped, advance only waits for the prompt. It restarts the track once the
    // text screen's own advance returns true.
    if (!GameScreen2.notesRunning)
	{
      if (promptShown) {
        if (!super.advance()) {
          return false;
        }
        game.word.hide();
        game.restart();
        
        stats.maxScore = GameScreen2.maxScore;
        stats.score = GameScreen2.score;
        
        // A retry loops the song (-1), while the first start in run plays it with play.
        AudioPlayer.getInstance().playLooped(Globals.songs[Globals.altSongIndex].fileBase+".mid", "audio/midi", -1);
        AudioPlayer.getInstance().resume();
        
        promptShown = false;
        GameScreen2.notesRunning = true;
        GameScreen2.practiceInterrupted = false;
      }
      return false;
    }

    // An interrupted practice stops the notes and shows the prompt, which leads to the retry path
    // above.
    if (GameScreen2.practiceInterrupted) {
      GameScreen2.notesRunning = false;
      promptShown = true;
      return false;
    }

    int hits = 0;
    // The pass mark is 70% of the track's actions with integer division: 20 actions need 14 hits.
    // tallyHits runs only once the song time reaches endTime, and a failed try still adds its
    // counts to the totals.
    if (game.startTime != 0 && game.songTime >= stats.endTime && ((hits = tallyHits()) < (stats.actionCount * 70) / 100))
	{
      game.dancer.setAnimation(0);
      GameScreen2.notesRunning = false;
      promptShown = true;
      return false;
	} 
    else if (game.startTime != 0 && game.songTime >= stats.endTime && hits >= (stats.actionCount * 70) / 100)
	{
      game.dancer.setAnimation(0);
      GameScreen2.notesRunning = false;
      // Sets the global score back to the value saved when this track started.
      GameScreen2.score = stats.score;
      game.session.slot++;
      AudioPlayer.getInstance().playLooped(Globals.songs[Globals.altSongIndex].fileBase+".mid", "audio/midi", -1);
      AudioPlayer.getInstance().resume();
      return true;
    }
    return false;
  }

  public final void draw(Graphics canvas) 
  {
    if (promptShown)
      super.draw(canvas);
    }

  /**
   * Runs on the thread started by the constructor. It sets notesRunning last, so advance sees the
   * track running only after loading and restart are done.
   */
  public final void run() 
  {
	  game.word.hide();
      game.loadTracks(game.session.slot);
      stats = game.playState;
      game.restart();
      
      stats.maxScore = GameScreen2.maxScore;
      stats.score = GameScreen2.score;
      
      AudioPlayer.getInstance().play(Globals.songs[Globals.altSongIndex].fileBase+".mid", "audio/midi");
      AudioPlayer.getInstance().resume();
      
      promptShown = false;
      GameScreen2.notesRunning = true;
   }
}
