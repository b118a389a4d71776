/*
 * Sends the app's playback broadcasts (play a song, set the play button's state, stop), each as an
 * Intent with its own custom action string and no explicit target.
 */
package com.cylaza.volumeup.controller;

import android.content.Context;
import android.content.Intent;

import com.cylaza.volumeup.model.Song;

public class PlaybackBroadcaster {
    public static void playSong(final Context context, final Song song) {
        try {
            final Intent intent = new Intent("smartdog.play_song");
            // The Song goes in the extra id_song. Any exception here is printed and swallowed,
            // while the other two methods let exceptions reach the caller.
            intent.putExtra("id_song", song);
            context.sendBroadcast(intent);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPlayButtonState(final Context context, final boolean playing) {
        final Intent intent = new Intent("smartdog.change_state_button_play");
        intent.putExtra("id_state_button", playing);
        context.sendBroadcast(intent);
    }

    public static void stopSong(final Context context) {
        context.sendBroadcast(new Intent("smartdog.stop_song"));
    }
}
