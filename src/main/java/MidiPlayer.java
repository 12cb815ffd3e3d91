/*
 * Plays MIDI resource tracks on a background thread. play, holding the object lock, stops the
 * current player, loads /snd/<track>.mid into a realized Player, sets trackReady and notifies. The
 * worker thread started by the constructor waits for that flag, clears it, applies the volume,
 * sets the loop count and starts playback. Exceptions are swallowed throughout, so a track that
 * fails to load leaves player null and the worker skips it.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements Runnable, PlayerListener {

    private VolumeControl volumeControl;
    public Player player;
    /**
     * Handshake flag set by play and cleared by the worker, always under this object's lock.
     */
    public boolean trackReady = false;
    public Thread worker;
    public int volume;
    public int defaultVolume;
    private int loopCount;

    public MidiPlayer() {
        volume = 2;
        defaultVolume = 3;
        startWorker();
    }

    private void startWorker() {
        this.worker = new Thread(this);
        this.worker.start();
    }

    public final void run() {
        while (true) {
            synchronized (this) {
                try {
                    // The loop guards against spurious wakeups, so playback begins only after play
                    // has set trackReady.
                    while (!trackReady) {
                        this.wait();
                    }
                } catch (Exception e) {
                }
            }
            try {
                synchronized (this) {
                    trackReady = false;
                    if (this.player != null) {
                        applyVolume(defaultVolume);
                        this.player.setLoopCount(loopCount);
                        this.player.prefetch();
                        this.player.start();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
    }

    private void loadTrack(int nextTrack) {
        try {
            if (player != null) {
                this.player.close();
                this.player = null;
            }
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append("/snd/").append(nextTrack).append(".mid").toString()), "audio/midi");
            this.player.realize();
        } catch (Exception e) {
        }
    }

    public final synchronized void play(int track, boolean loop) {
        // -1 makes the Player repeat indefinitely, while 1 plays the track once.
        this.loopCount = loop ? -1 : 1;
        try {
            this.stop();
            this.loadTrack(track);
            this.trackReady = true;
            this.notify();
        } catch (Exception e) {
        }
    }

    // Adjust relative volume level
    private void applyVolume(int level) {
        try {
            // Returns without change when the player offers no volume control, and a null player
            // ends in the catch.
            if ((this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl")) == null) {
                return;
            }
            this.volumeControl.setLevel(level);
            // Level maps to a percentage: 3 gives 99, while 4 or more gives 132, which is reset to
            // 0. The level the control actually accepted is stored back into volume.
            this.volume = 33 * level;
            if (this.volume > 99) {
                this.volume = 0;
            }
            this.volume = this.volumeControl.setLevel(this.volume);
        } catch (Exception e) {
        }
    }

    // Stop playing a track
    public final void stop() {
        try {
            if (player == null) {
                return;
            }
            // deallocate releases prefetched resources, and loadTrack closes the player before
            // replacing it.
            this.player.stop();
            this.player.deallocate();
        } catch (Exception e) {
        }
    }

}
