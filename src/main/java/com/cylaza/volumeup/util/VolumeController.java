/*
 * Wraps the system AudioManager so callers can read the current and maximum volume of the music,
 * ring, notification, voice call, system and alarm streams, and set them with clamping. Getters
 * pass straight through. Each setter clamps its argument into the range from 0 to that stream's
 * maximum before calling setStreamVolume with no flags, so no volume panel or sound goes with the
 * change.
 */
package com.cylaza.volumeup.util;

import android.content.Context;
import android.media.AudioManager;

public class VolumeController {
    /**
     * Fetched once in the constructor from the given context; every method goes through it.
     */
    private AudioManager am;

    public VolumeController(Context context) {
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMusicVolume() {
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }


    public int getRingVolume() {
        return am.getStreamVolume(AudioManager.STREAM_RING);
    }

    public int getNotificationVolume() {
        return am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
    }


    public int getVoiceCallVolume() {
        return am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    public int getSystemVolume() {
        return am.getStreamVolume(AudioManager.STREAM_SYSTEM);
    }

    public int getAlarmVolume() {
        return am.getStreamVolume(AudioManager.STREAM_ALARM);
    }


    /**
     * Clamp example with a music maximum of 15: -3 sets 0, 20 sets 15, and 15 itself takes the
     * last branch. Only that last branch catches exceptions; the two clamped calls let anything
     * thrown by setStreamVolume reach the caller.
     */
    public void setMusicVolume(int volume) {
        if (volume < 0) {
            // The third argument 0 passes no AudioManager flags, so the change is applied without
            // showing the volume UI.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else if (volume > getMusicMaxVolume()) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, getMusicMaxVolume(), 0);
        } else {
            try {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Ring stream version of the same clamp-and-set steps; each setter below repeats them for its
     * own stream.
     */
    public void setRingVolume(int volume) {
        if (volume < 0) {
            am.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        } else if (volume > getRingMaxVolume()) {
            am.setStreamVolume(AudioManager.STREAM_RING, getRingMaxVolume(), 0);
        } else {
            try {
                am.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setNotificationVolume(int volume) {
        if (volume < 0) {
            am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
        } else if (volume > getNotificationMaxVolume()) {
            am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, getNotificationMaxVolume(), 0);
        } else {
            try {
                am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setVoiceCallVolume(int volume) {
        if (volume < 0) {
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
        } else if (volume > getVoiceCallMaxVolume()) {
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, getVoiceCallMaxVolume(), 0);
        } else {
            try {
                am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * BoosterFragment's percentage display reads this stream, so raising it here changes the
     * number shown there.
     */
    public void setSystemVolume(int volume) {
        if (volume < 0) {
            am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
        } else if (volume > getSystemMaxVolume()) {
            am.setStreamVolume(AudioManager.STREAM_SYSTEM, getSystemMaxVolume(), 0);
        } else {
            try {
                am.setStreamVolume(AudioManager.STREAM_SYSTEM, volume, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAlarmVolume(int volume) {
        if (volume < 0) {
            am.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        } else if (volume > getAlarmMaxVolume()) {
            am.setStreamVolume(AudioManager.STREAM_ALARM, getAlarmMaxVolume(), 0);
        } else {
            try {
                am.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Maximum volume index for the stream as the device reports it; the setters clamp against
     * these maxima, which are index counts, not percentages.
     */
    public int getMusicMaxVolume() {
        return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getRingMaxVolume() {
        return am.getStreamMaxVolume(AudioManager.STREAM_RING);
    }

    public int getNotificationMaxVolume() {
        return am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
    }

    public int getVoiceCallMaxVolume() {
        return am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    }

    public int getSystemMaxVolume() {
        return am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
    }

    public int getAlarmMaxVolume() {
        return am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
    }


}
