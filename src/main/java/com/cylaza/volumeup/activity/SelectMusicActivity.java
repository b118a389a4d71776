/*
 * Lists every song AppUtils.getAllSongs returns in a vertical RecyclerView backed by SongAdapter.
 */
package com.cylaza.volumeup.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.adapter.SongAdapter;
import com.cylaza.volumeup.model.Song;
import com.cylaza.volumeup.util.AppUtils;

import java.util.ArrayList;

public class SelectMusicActivity extends AppCompatActivity {

    RecyclerView songList;
    ArrayList<Song> songs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music);
        AppUtils.setStatusBarColor(this, R.color.status_bar);

        // Loaded once per creation; the list does not refresh while the screen stays open.
        songs = AppUtils.getAllSongs(this);

        songList = findViewById(R.id.rvSongSelectMusic);
        songList.setLayoutManager(new LinearLayoutManager(this));
        // Passing this activity lets SongAdapter finish the screen once a song has been handed off
        // for playback.
        songList.setAdapter(new SongAdapter(songs, this));
    }
}
