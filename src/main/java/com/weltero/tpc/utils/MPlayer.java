/*
 * Plays three kinds of sound on separate MediaPlayers: a single beep on a hit, a double beep on a
 * miss, and a user-chosen file from the project directory. start creates all three players and
 * must run before any beep or beepUser call, since those methods use the players without checking
 * them for null first. Each beep stops whatever is playing and hands a Runnable to the shared
 * executor, which starts the beep 100 ms later. The hitCancelled and missCancelled flags are
 * shared by the beep methods, play, stop and those Runnables, so a beep that was scheduled earlier
 * stays silent once a newer sound or stop has replaced it.
 */
package com.weltero.tpc.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.text.TextUtils;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.tp4.manager.Manager;
import com.weltero.tpc.tp4.resource.FileManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MPlayer implements Manager {

    /**
     * When these files exist in the project directory they are played instead of the bundled raw
     * beep resources.
     */
    private static final String CUSTOM_SINGLE_BEEP_FILE = "customSingle.wav";
    private static final String CUSTOM_DOUBLE_BEEP_FILE = "customDouble.wav";

    private MediaPlayer missSoundPlayer;
    private MediaPlayer hitSoundPlayer;
    private MediaPlayer mpUser;
    /**
     * Lets start and stop run only once per cycle, so the players are never created twice or
     * released twice.
     */
    private boolean isRunning = false;
    /**
     * True while the user file is playing; beepUser reads it to decide whether a new call may
     * interrupt.
     */
    private boolean isPlaySound;
    /**
     * Each flag is set by stopPlay, play and stop, and cleared only by the beep method that
     * schedules that Runnable.
     */
    private boolean hitCancelled = false;
    private boolean missCancelled = false;
    /**
     * Runs on the executor thread and locks MPlayer.this, the same lock as the beep methods and
     * stop, so the flag check and start cannot interleave with stop releasing the player.
     */
    private Runnable runHit = new Runnable() {
        public void run() {
            synchronized (MPlayer.this) {
                if (!hitCancelled) {
                    hitSoundPlayer.start();
                }
            }
        }

    };
    private Runnable runMiss = new Runnable() {
        public void run() {
            synchronized (MPlayer.this) {
                if (!missCancelled) {
                    missSoundPlayer.start();
                }
            }
        }

    };

    private final Preferences preferences = Application.getPrefs();
    private final ScheduledThreadPoolExecutor executor;

    public MPlayer(ScheduledThreadPoolExecutor executor) {
        this.executor = executor;
    }

    public void start(Context context) {
        if (!isRunning) {
            isRunning = true;
            mpUser = new MediaPlayer();
            mpUser.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Clears isPlaySound when the file ends, so the next beepUser call plays even without
            // replay.
            mpUser.setOnCompletionListener(new OnCompletionListener() {

                public void onCompletion(MediaPlayer mp) {
                    isPlaySound = false;
                }
            });
            mpUser.setOnErrorListener(new OnErrorListener() {

                // Returning false makes MediaPlayer call the completion listener as well, which
                // clears isPlaySound after the reset.
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mpUser.reset();
                    return false;
                }
            });

            initHitPlayer(context);
            initMissPlayer(context);
        }
    }

    /**
     * Sets both cancel flags before releasing, so a Runnable still waiting in the executor skips
     * start on a released player.
     */
    public synchronized void stop() {
        if (isRunning) {
            isRunning = false;
            hitCancelled = true;
            missCancelled = true;
            mpUser.release();
            missSoundPlayer.release();
            hitSoundPlayer.release();
        }
    }

    /**
     * With always true the stored preference is ignored. stopPlay sets both flags first and only
     * the miss flag is cleared again, so a hit beep still waiting is dropped.
     */
    public synchronized void beepDouble(boolean always) {
        Logger.d("Beep miss");
        if (preferences.needToPlayMiss() || always) {
            stopPlay();
            missSoundPlayer.seekTo(0);
            missCancelled = false;

            // Start playback after 100 ms
            executor.schedule(runMiss, 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The beep players are paused and rewound, not stopped, because a stopped MediaPlayer has to
     * be prepared again before it can start.
     */
    private void stopPlay() {
        missCancelled = true;
        hitCancelled = true;
        if (mpUser.isPlaying()) {
            mpUser.stop();
            isPlaySound = false;
        }
        if (hitSoundPlayer.isPlaying()) {
            hitSoundPlayer.pause();
            hitSoundPlayer.seekTo(0);
        }
        if (missSoundPlayer.isPlaying()) {
            missSoundPlayer.pause();
            missSoundPlayer.seekTo(0);
        }
    }

    /**
     * Same steps as beepDouble, with the roles of the hit and miss players swapped.
     */
    public synchronized void beepSingle(boolean always) {
        Logger.d("Beep hit");
        if (preferences.needToPlayHit() || always) {
            stopPlay();
            hitSoundPlayer.seekTo(0);
            hitCancelled = false;

            // Start playback after 100 ms
            executor.schedule(runHit, 100, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void beepUser(String fileName, boolean replay) {
        Logger.d("Beep sound");
        // Since && binds tighter than ||, the call goes ahead when a non-empty name comes with
        // replay, or whenever no user sound is playing. With replay false while a file is playing,
        // the call is ignored.
        if (!TextUtils.isEmpty(fileName) && replay || !isPlaySound) {
            File f = new File(FileManager.getInstance().getProjectDir(), fileName);
            try {
                FileInputStream fin = new FileInputStream(f);
                try {
                    // The whole file is played, from offset 0 for its full length; the finally
                    // block closes the stream whether play succeeds or not.
                    play(fin.getFD(), 0, f.length());
                } finally {
                    fin.close();
                }
            } catch (IOException e) {
                Logger.d(e);
            }
        }
    }

    /**
     * Cancels any pending beeps and silences both beep players, then runs reset, setDataSource,
     * prepare and start, the order MediaPlayer requires; reset lets the player accept a new source
     * from any state.
     */
    private void play(FileDescriptor fd, long offset, long length) {
        missCancelled = true;
        hitCancelled = true;
        if (hitSoundPlayer != null && hitSoundPlayer.isPlaying()) {
            hitSoundPlayer.pause();
            hitSoundPlayer.seekTo(0);
        }
        if (missSoundPlayer != null && missSoundPlayer.isPlaying()) {
            missSoundPlayer.pause();
            missSoundPlayer.seekTo(0);
        }
        if (mpUser != null) {
            // Set before prepare. Cleared by the completion listener, by stopPlay, or on failure.
            isPlaySound = true;
            try {
                mpUser.reset();
                mpUser.setDataSource(fd, offset, length);
                mpUser.prepare();
                mpUser.start();
            } catch (IOException e) {
                isPlaySound = false;
                Logger.d(e);
            }
        }
    }

    /**
     * A custom file is prepared asynchronously, while MediaPlayer.create returns a player that is
     * already prepared from the bundled resource. The error listener calls this method again,
     * which checks again whether the custom file exists.
     */
    private void initHitPlayer(final Context context) {
        File customSingleBeepFile = new File(FileManager.getInstance().getProjectDir(), CUSTOM_SINGLE_BEEP_FILE);

        if (customSingleBeepFile.exists()) {
            hitSoundPlayer = new MediaPlayer();
            try {
                hitSoundPlayer.setDataSource(customSingleBeepFile.getAbsolutePath());
                hitSoundPlayer.prepareAsync();
            } catch (IOException e) {
                Logger.w(e);
            }
        } else {
            hitSoundPlayer = MediaPlayer.create(context, R.raw.singlebeep);
        }

        hitSoundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        hitSoundPlayer.setOnErrorListener(new OnErrorListener() {

            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On error, the player is released and the field is replaced by a newly built player,
                // including its own error listener.
                hitSoundPlayer.release();
                initHitPlayer(context);
                return false;
            }
        });
    }

    /**
     * Builds the miss player in the same way as initHitPlayer, from the custom double-beep file or
     * the bundled double-beep resource.
     */
    private void initMissPlayer(final Context context) {
        File customSingleBeepFile = new File(FileManager.getInstance().getProjectDir(), CUSTOM_DOUBLE_BEEP_FILE);

        if (customSingleBeepFile.exists()) {
            missSoundPlayer = new MediaPlayer();
            try {
                missSoundPlayer.setDataSource(customSingleBeepFile.getAbsolutePath());
                missSoundPlayer.prepareAsync();
            } catch (IOException e) {
                Logger.w(e);
            }
        } else {
            missSoundPlayer = MediaPlayer.create(context, R.raw.doublebeep);
        }

        missSoundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        missSoundPlayer.setOnErrorListener(new OnErrorListener() {

            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On error, the player is released and the field is replaced by a newly built player,
                // including its own error listener.
                missSoundPlayer.release();
                initMissPlayer(context);
                return false;
            }
        });
    }
}
