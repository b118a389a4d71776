/*
 * Shows songs as title-and-artist rows, and tapping a row hands that song to PlayServic and
 * finishes the host activity. If PlayServic.serviceRunning is set, the song travels in a broadcast
 * to the running service. Otherwise the service is started with the song as an extra. The static
 * playRequested flag records that a hand-off went through.
 */
package com.cylaza.volumeup.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.controller.PlayServic;
import com.cylaza.volumeup.model.Song;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

    /**
     * Set true after a successful hand-off and never reset in this class. It is shared by all
     * instances.
     */
    public static boolean playRequested = false;

    private ArrayList<Song> songs;
    private Activity activity;

    public SongAdapter(ArrayList<Song> songs, Activity activity) {
        this.songs = songs;
        this.activity = activity;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        // Final so that the click listener captures the song bound at this position.
        final Song song = songs.get(position);
        holder.titleText.setText(song.getTitle());
        holder.artistText.setText(song.getArtist());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSong(song);
            }
        });
    }

    private void playSong(Song song) {
        try {
            if (PlayServic.serviceRunning) {
                // The action string doubles as the extra key for the Song, which must be
                // Serializable to travel in the Intent.
                Intent intent = new Intent("smartdog.play_song_when_service_live");
                intent.putExtra("smartdog.play_song_when_service_live", song);
                activity.sendBroadcast(intent);
            } else {
                Intent intent = new Intent(activity, PlayServic.class);
                intent.putExtra("id_song", song);
                activity.startService(intent);
            }
            // Reached only if neither dispatch threw. On an exception the flag keeps its value and
            // the activity stays open.
            playRequested = true;
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public static class SongViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView artistText;

        public SongViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvTitleSong);
            artistText = itemView.findViewById(R.id.tvArtistSong);
        }
    }
}
