/*
 * Keeps one process-wide sound manager that tracks registered sounds, four playback slots, and a
 * volume and mute setting for each of two channels, where a sound's channel is its repeat field.
 * Volume and mute changes go at once to every registered sound on that channel, and applySettings
 * starts a sound with its channel's settings. suspend snapshots the registered sounds and stops
 * every sound in SoundBase.allSounds; resume replays that snapshot once the keyguard no longer
 * restricts input and the application is active. The instance registers itself for ringer-mode
 * broadcasts when first created.
 */
package ralrarex.android.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ralrarex.android.util.FastVector;

public class SoundPlayer extends BroadcastReceiver {
    /**
     * Four slots, created in the constructor; a null entry is free.
     */
    private SoundBase[] slots;
    /**
     * Registered sounds, the only ones that volume and mute changes reach; register keeps
     * duplicates out.
     */
    private FastVector sounds = null;
    /**
     * Indexed by channel 0 or 1, taken from each sound's repeat value; volumes start at 127 and
     * mutes at false.
     */
    private boolean[] mutes = new boolean[2];
    private int[] volumes = new int[2];
    private static SoundPlayer instance = null;
    private boolean suspended;
    private SoundBase[] pendingSounds;
    private boolean paused;

    /**
     * Created on first use; the constructor registers with IApplication.getInstance(), so the
     * running application must be available by then.
     */
    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public static void stopSound(SoundBase soundbase) {
        soundbase.stop();
    }

    /**
     * Stopping the previous occupant first keeps one sound per slot; i must be 0 to 3.
     */
    protected final void playInSlot(int i, SoundBase soundbase) {
        if (slots[i] != null) {
            stopSlot(i);
        }
        slots[i] = soundbase;
    }

    // Returns the first empty slot, or -1 when every slot is taken.
    protected final int findFreeSlot(int i) {
        for (int j = 0; j < slots.length; j++) {
            if (slots[j] == null) {
                return j;
            }
        }

        // Reached only when all four slots hold a sound, so state is read without a null check.
        for (int k = 0; k <= i; k++) {
            for (int l = 0; l < slots.length; l++) {
                if (slots[l].state == k) {
                    return -1;
                }
            }

        }

        return -1;
    }

    /**
     * Re-sends the stored volume and mute of both channels to every registered sound.
     */
    public final void refresh() {
        setVolume(0, volumes[0]);
        setMute(0, mutes[0]);
        setVolume(1, volumes[1]);
        setMute(1, mutes[1]);
    }

    private SoundPlayer() {
        sounds = new FastVector();
        volumes[0] = 127;
        volumes[1] = 127;
        mutes[0] = false;
        mutes[1] = false;
        slots = new SoundBase[4];
        IApplication application = IApplication.getInstance();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("android.media.RINGER_MODE_CHANGED");
        application.registerReceiver(this, intentfilter);
        paused = false;
    }

    public final void setMute(int i, boolean flag) {
        mutes[i] = flag;
        for (int j = 0; j < sounds.size(); j++) {
            SoundBase soundbase = (SoundBase) sounds.get(j);
            if (i == soundbase.repeat) {
                soundbase.setVolume(volumes[i], mutes[i]);
            }
        }

    }

    public final void applySettings(SoundBase soundbase) {
        if (!paused) {
            soundbase.play(volumes[soundbase.repeat], mutes[soundbase.repeat]);
        }
    }

    public final void setVolume(int i, int j) {
        volumes[i] = j;
        for (int k = 0; k < sounds.size(); k++) {
            SoundBase soundbase = (SoundBase) sounds.get(k);
            if (i == soundbase.repeat) {
                soundbase.setVolume(volumes[i], mutes[i]);
            }
        }

    }

    /**
     * The suspended flag turns repeat calls into no-ops, so a second suspend cannot overwrite the
     * snapshot before resume. Only registered sounds are remembered, but every sound in
     * SoundBase.allSounds is stopped.
     */
    public final void suspend() {
        if (!suspended) {
            suspended = true;
            pendingSounds = new SoundBase[0];
            if (sounds != null) {
                pendingSounds = new SoundBase[sounds.size()];
                for (int i = 0; i < pendingSounds.length; i++) {
                    pendingSounds[i] = (SoundBase) sounds.get(i);
                }

            }
            for (int j = 0; j < SoundBase.allSounds.size(); j++) {
                SoundBase soundbase = (SoundBase) SoundBase.allSounds.get(j);
                // A failing stop is swallowed so the remaining sounds are still stopped.
                try {
                    soundbase.stop();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public final void resume() {
        IApplication application = IApplication.getInstance();
        KeyguardManager keyguardmanager = (KeyguardManager) application.getSystemService("keyguard");
        // If any condition fails, the player stays suspended with its snapshot kept, so a later
        // call can retry.
        if (!keyguardmanager.inKeyguardRestrictedInputMode() && application.isActive() && suspended) {
            suspended = false;
            if (pendingSounds != null) {
                for (int i = 0; i < pendingSounds.length; i++) {
                    SoundBase soundbase = pendingSounds[i];
                    // Replays with the current channel settings, which may have changed while
                    // suspended.
                    soundbase.play(volumes[soundbase.repeat], mutes[soundbase.repeat]);
                }

                pendingSounds = null;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    protected final void unregister(SoundBase soundbase) {
        sounds.remove(soundbase);
    }

    protected final void stopSlot(int i) {
        if (slots[i] != null) {
            try {
                SoundBase soundbase = slots[i];
                // The slot is freed before stop runs, so it stays free even if stop throws.
                slots[i] = null;
                soundbase.stop();
            } catch (Exception ignored) {
            }
        }
    }

    protected final void stopIfPlaying(SoundBase soundbase) {
        // No break: the same sound may sit in several slots.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == soundbase) {
                stopSlot(i);
            }
        }
    }

    protected final void register(SoundBase soundbase) {
        if (!sounds.contains(soundbase)) {
            sounds.add(soundbase);
        }
    }
}
