/*
 * Drives the intercom's speaker and microphone levels from panel channels and levels on port 0.
 * Channel presses for mute toggle a stored state and the global mute flags. Up and down presses
 * start a timer that steps the matching level by one every 100 ms until release. Each level change
 * is stored, optionally shown as text, applied to the intercom volume, and echoed back as a level.
 * Channel states live in the codes array, and the two levels live in levelSound and levelMic,
 * which are shared between the caller's thread and the timer threads.
 */
package com.weltero.tpc.tp4.manager;

import com.weltero.tpc.net.intercom.Intercom;
import com.weltero.tpc.tp4.command.InternalCommand;
import com.weltero.tpc.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class IntercomManager implements PortCodeConstants {

    /**
     * Subtracted from a channel code to index codes, so only channel codes 167 to 176 fit the ten
     * entries.
     */
    private static final int CHANNEL_DIFF = 167;
    /**
     * Timer period in milliseconds between level steps while an up or down channel is held.
     */
    private static final int LEVEL_REPEAT_TIME = 100;
    private static final int LEVEL_MIN = 0;
    /**
     * Levels are kept within 0..100.
     */
    public static final int LEVEL_MAX = 100;
    /**
     * The next four constants are indexes into codes; for example ADDRESS_SOUND = 2 reads the
     * state stored for channel 169.
     */
    private static final int ADDRESS_SOUND = 2;
    private static final int ADDRESS_MIC = 3;
    private static final int LEVEL_SOUND = 0;
    private static final int LEVEL_MIC = 1;
    
    private int codes[] = new int[10]; // channel states, indexed by code - CHANNEL_DIFF

    private Timer clockTimerMic;
    private Timer clockTimerSound;
    
    private int levelSound = 0;
    private int levelMic = 0;
    
    
    /**
     * send current values for sound and mic
     */
    public void sendCurrentLevel() {
        // A level is only pushed when the channel stored at index 0 (sound) or 1 (mic) is on.
        if (codes[LEVEL_SOUND] > 0) {
            changeLevel(LP_PanelSetup_IntercomSoundLevel);
        }
        if (codes[LEVEL_MIC] > 0) {
            changeLevel(LP_PanelSetup_IntercomMicLevel);
        }
    }    
    
    /**
     * store a new level, update its text and optionally the intercom volume
     * @param levelCode
     * @param level 
     * @param controlFeedback
     */
    private void levelChanged(short levelCode, int level, boolean controlFeedback) {
        if (levelCode == LP_PanelSetup_IntercomSoundLevel) {
            // The new level is stored before anything is shown or sent, so changeLevel echoes the
            // new value.
            levelSound = level;
            if (codes[ADDRESS_SOUND] > 0) {
                changeText(AP_PanelSetup_IntercomSound, level);
            }
            // When controlFeedback is false, as setLevel passes, the level and text are updated
            // but the intercom volume is left alone.
            if (controlFeedback) {
                Intercom.getInstance(true).setSpeakerVolume(level, !controlFeedback);
            }
        }
        else
        if (levelCode == LP_PanelSetup_IntercomMicLevel) {
            levelMic = level;
            if (codes[ADDRESS_MIC] > 0) {
                changeText(AP_PanelSetup_IntercomMic, level);
            }
            if (controlFeedback) {
                Intercom.getInstance(true).setMicVolume(level, !controlFeedback);
            }
        }
    }

    /**
     * set new level for a level code
     * @param inCode
     * @param level 
     */
    public void levelChanged(short inCode, int level) {
        // The public form always applies the level to the intercom.
        levelChanged(inCode, level, true);
    } 
    
    /**
     * change text value on address
     * @param inCode
     * @param level 
     */
    public void changeText(short inCode, int level) {
        // The level is shown as a decimal string on port 0.
        InternalCommand.changeAddressText((short) 0, inCode, "" + level);
    }    
    
    /**
     * Send the stored level for the given level code
     */
    private void changeLevel(short levelCode) {
        // Every code other than the sound level echoes the mic level.
        InternalCommand.changeLevelValue((short) 0,
            levelCode, (levelCode == LP_PanelSetup_IntercomSoundLevel ? levelSound : levelMic) );
    }

    /**
     * Handle a channel input from the app
     *
     * @param onOff
     * @param channelCode
     */
    public void inputChannel(boolean onOff, short channelCode) {
        // Mute channels toggle on press and ignore release, then echo the new state and copy it
        // into the intercom's static mute flag.
        if (channelCode == CP_PanelSetup_IntercomMicLevelMute
                || channelCode == CP_PanelSetup_IntercomSoundLevelMute) {
            // toggle
            if (onOff) {
                codes[channelCode - CHANNEL_DIFF] = (codes[channelCode - CHANNEL_DIFF] == 0)
                    ? 1 : 0;
                
                InternalCommand.changeChannel((short) 0,
                    channelCode, codes[channelCode - CHANNEL_DIFF]);
                if (channelCode == CP_PanelSetup_IntercomMicLevelMute) {
                    Intercom.micMute = (codes[channelCode - CHANNEL_DIFF] != 0);
                }
                else {
                    Intercom.spkMute = (codes[channelCode - CHANNEL_DIFF] != 0);
                }
            }
            return;
        }
        // Every other channel stores its on/off state and echoes it back before the timers are
        // handled.
        codes[channelCode - CHANNEL_DIFF] = onOff ? 1 : 0;
        
        InternalCommand.changeChannel((short) 0,
            channelCode, codes[channelCode - CHANNEL_DIFF]);
        if (onOff == false) {
            // On release the timer for that group is cancelled; the level stays where it reached.
            if (channelCode == CP_PanelSetup_IntercomSoundLevelUp
                    || channelCode == CP_PanelSetup_IntercomSoundLevelDown) {
                if (clockTimerSound != null) {
                    clockTimerSound.cancel();
                    clockTimerSound = null;
                }
            }
            else {
                if (clockTimerMic != null) {
                    clockTimerMic.cancel();
                    clockTimerMic = null;
                }
            }
        }
        else {
            if (channelCode == CP_PanelSetup_IntercomSoundLevelUp
                    || channelCode == CP_PanelSetup_IntercomSoundLevelDown) {
                // Any running timer for the group is cancelled first, so repeated presses never
                // leave two timers stepping the same level.
                if (clockTimerSound != null) {
                    clockTimerSound.cancel();
                    clockTimerSound = null;
                }
                clockTimerSound = new Timer();
                // Zero delay makes the first step happen right away; up steps by +1, and any other
                // sound channel steps by -1.
                clockTimerSound.schedule(new Task(false,
                                    channelCode == CP_PanelSetup_IntercomSoundLevelUp ? 1 : -1), 0, LEVEL_REPEAT_TIME);
            }
            else {
                if (clockTimerMic != null) {
                    clockTimerMic.cancel();
                    clockTimerMic = null;
                }
                clockTimerMic = new Timer();
                // The mic branch takes every non-sound channel, with +1 only for the mic up code.
                clockTimerMic.schedule(new Task(true,
                                    channelCode == CP_PanelSetup_IntercomMicLevelUp ? 1 : -1), 0, LEVEL_REPEAT_TIME);
            }
        }
    }
    
    /**
     * Looped task
     */
    private class Task extends TimerTask {

        /**
         * Chooses which level the task steps and in which direction (+1 or -1).
         */
        private boolean b_mic;
        private int i_dir;
        public Task(boolean b_mic, int i_dir) {
            this.b_mic = b_mic;
            this.i_dir = i_dir;
        }

        @Override
        public void run() {
            // Runs on the Timer's own thread, not the caller's.
            if (b_mic) {
                timerMicSignal(i_dir);
            }
            else {
                timerSoundSignal(i_dir);
            }
        }
    }    
    
    /**
     * Timer step for the mic level
     * @param dir 
     */
    private void timerMicSignal(int dir) {
        // Steps stop at the bounds without stopping the timer: at levelMic = 100 with dir +1, l =
        // 101 fails the check and nothing changes until release.
        int l = levelMic + dir;
        if (dir < 0 ? (l >= LEVEL_MIN) : (l <= LEVEL_MAX) ) {
            // Passing true also applies the new level to the intercom microphone volume.
            levelChanged(LP_PanelSetup_IntercomMicLevel, l, true);
            changeLevel(LP_PanelSetup_IntercomMicLevel);
        }
    }    
    
    /**
     * Timer step for the sound level
     * @param dir 
     */
    private void timerSoundSignal(int dir) {
        // Same bounds rule as the mic: at levelSound = 0 with dir -1, l = -1 is rejected.
        int l = levelSound + dir;
        if (dir < 0 ? (l >= LEVEL_MIN) : (l <= LEVEL_MAX) ) {
            levelChanged(LP_PanelSetup_IntercomSoundLevel, l, true);
            changeLevel(LP_PanelSetup_IntercomSoundLevel);
        }
    }    

    
    
    /**
     * set new level for a level code
     * @param levelCode
     * @param level 
     */
    private int setLevel(short levelCode, int level) {
        // Out-of-range input is clamped, e.g. 150 becomes 100 and -5 becomes 0.
        if (level < LEVEL_MIN) {
            level = LEVEL_MIN;
        }
        else
        if (level > LEVEL_MAX) {
            level = LEVEL_MAX;
        }
        // Nothing is stored or echoed when the clamped value equals the current level, which
        // avoids redundant sends.
        if ((levelCode == LP_PanelSetup_IntercomSoundLevel && level != levelSound) ||
            (levelCode == LP_PanelSetup_IntercomMicLevel && level != levelMic)) {
            // false means the intercom volume itself is not changed here, only the stored level
            // and its text.
            levelChanged(levelCode, level, false);
            changeLevel(levelCode);
        }
        // The clamped value is returned even when nothing changed.
        return level;
    }    
    
    /**
     * set mic level
     * @param level
     * @return the clamped level
     */
    public int setLevelMic(int level) {
        // Returns the value actually kept after clamping, e.g. 120 gives 100.
        return setLevel(LP_PanelSetup_IntercomMicLevel, level);
    }
    
    /**
     * set sound level
     * @param level
     * @return the clamped level
     */
    public int setLevelSound(int level) {
        return setLevel(LP_PanelSetup_IntercomSoundLevel, level);
    }    
    
    /**
     * check is channel pair
     * @param port
     * @param channelCode
     * @return 
     */
    public static boolean hasChannelPair(short port, short channelCode) {
        // True only on port 0 for channel codes 171 to 176, which map to indexes 4 to 9 of codes.
        return (port == 0 &&
            (channelCode >= 171 && channelCode <= 176));
    }    
    
    /**
     * check is level pair
     * @param port
     * @param levelCode
     * @return 
     */
    public static boolean hasLevelPair(short port, short levelCode) {
        // Only the sound and mic level codes on port 0 count.
        return (port == 0 && (levelCode == LP_PanelSetup_IntercomSoundLevel || levelCode == LP_PanelSetup_IntercomMicLevel));
    }
    
    /**
     * switch on the requested mute channels
     */
    public void muteChannelsOn(boolean mute_spk, boolean mute_mic) {

        // Each mute is triggered only while its channel is off, because inputChannel toggles and a
        // second call would unmute.
        if (mute_spk && codes[CP_PanelSetup_IntercomSoundLevelMute - CHANNEL_DIFF] == 0) {
            inputChannel(true, CP_PanelSetup_IntercomSoundLevelMute);
        }
        if (mute_mic && codes[CP_PanelSetup_IntercomMicLevelMute - CHANNEL_DIFF] == 0) {
            inputChannel(true, CP_PanelSetup_IntercomMicLevelMute);
        }
    }    
    
    /**
     * stop timers
     */
    public void destroy() {
        // Each timer is cancelled in its own try, so a failure with the mic timer does not skip
        // the sound timer.
        try {
            if (clockTimerMic != null) {
                clockTimerMic.cancel();
                clockTimerMic = null;
            }   
        } catch (Exception e) {
            Logger.d(e.toString());
        }    
        // Setting the field to null lets a later press create a fresh timer.
        try {
            if (clockTimerSound != null) {
                clockTimerSound.cancel();
                clockTimerSound = null;
            }
        } catch (Exception e) {
            Logger.d(e.toString());
        }        
    }

}
