/*
 * Singleton that plays one classpath media resource at a time and keeps a volume level from 0 to
 * 5, applied to the MIDP VolumeControl as 20 times the level. play closes any earlier player,
 * builds and prefetches a new one, then captures its VolumeControl and reapplies the stored level.
 * resume starts that player only while soundOn is set, and stop halts it without releasing it.
 * playLooped has to set the loop count after play, because play replaces the player. volumeUp and
 * volumeDown wrap the level around its range.
 */
package unnamed;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer {
    private Player player;
    private static AudioPlayer instance;
    private Player[] players;
    /**
     * Level in 0..5; each step adds 20 on the 0..100 VolumeControl scale, so the default 3 plays
     * at 60.
     */
    public int volume = 3;
    public VolumeControl volumeControl = null;
    public boolean soundOn = true;

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }

        return instance;
    }

    public final int getPlayerState() {
        // -100 stands for no player and lies outside the range of the Player state constants.
        return this.player != null ? this.player.getState() : -100;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    private void applyVolume() {
        if (this.players == null) {
            return;
        }

        for (int i = 0; i < this.players.length; ++i) {
            Control[] controls = this.players[i].getControls();
            VolumeControl control = null;

            // When a player reports more than one VolumeControl, the last one found is the one
            // used.
            for (int j = 0; j < controls.length; ++j) {
                if (controls[j] instanceof VolumeControl) {
                    control = (VolumeControl) controls[j];
                }
            }

            if (control != null) {
                control.setLevel(this.volume * 20);
            }
        }

    }

    public final void volumeUp() {
        // Wraps around, so raising the level from 5 gives 0.
        if (this.volume < 5) {
            ++this.volume;
        } else {
            this.volume = 0;
        }

        this.applyVolume();
        this.setVolume(this.volume);
    }

    public final void volumeDown() {
        // Wraps around, so lowering the level from 0 gives 5.
        if (this.volume > 0) {
            --this.volume;
        } else {
            this.volume = 5;
        }

        this.applyVolume();
        this.setVolume(this.volume);
    }

    private void setVolume(int level) {
        this.volume = level;
        if (this.volumeControl != null) {
            this.volumeControl.setLevel(this.volume * 20);
        }
    }

    private void setLoopCount(int count) {
        if (this.player != null) {
            this.player.setLoopCount(count);
        }

    }

    /**
     * The loop count must come after play, since play creates a new player, and before resume,
     * since MMAPI rejects setLoopCount on a started player; -1 loops without end.
     */
    public final void playLooped(String path, String type, int loopCount) {
        this.play(path, type);
        this.setLoopCount(loopCount);
    }

    public final void play(String path, String type) {
        try {
            // The previous player is closed and dropped before a new one is created, so only one
            // player holds media resources at a time.
            if (this.player != null) {
                this.player.stop();
                this.player.close();
                this.player = null;
                Thread.sleep(50L);
            }

            System.gc();
            Thread.sleep(50L);
            // type is the content type handed to Manager.createPlayer for the resource stream.
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(path), type);
            System.out.println("path" + path);
            Thread.sleep(20L);
            this.player.prefetch();
            Thread.sleep(20L);
            Control[] controls = this.player.getControls();

            for (int i = 0; i < controls.length; ++i) {
                if (controls[i] instanceof VolumeControl) {
                    this.volumeControl = (VolumeControl) controls[i];
                }
            }

            // Reapplies the stored level to the new control, so the chosen volume carries over
            // from track to track.
            this.setVolume(this.volume);
        } catch (Exception e) {
            System.out.println("音乐读取错误");
        }
    }

    public final void resume() {
        try {
            if (this.player != null && this.soundOn) {
                // A player that is only REALIZED is prefetched first; a player already prefetched
                // or stopped goes straight to start.
                if (this.player.getState() == Player.REALIZED) {
                    Thread.sleep(30L);
                    this.player.prefetch();
                }

                Thread.sleep(30L);
                this.player.start();
            }
        } catch (Exception e) {
            ;
        }
    }

    /**
     * The player is kept, not closed, so a later resume restarts it.
     */
    public final void stop() {
        try {
            if (this.player != null) {
                this.player.stop();
            }
        } catch (Exception e) {
            ;
        }
    }
}
