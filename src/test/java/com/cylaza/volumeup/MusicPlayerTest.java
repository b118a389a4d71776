package com.cylaza.volumeup;

import static com.cylaza.volumeup.LaunchTest.idle;
import static com.cylaza.volumeup.LaunchTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylaza.volumeup.activity.MainActivity;
import com.cylaza.volumeup.activity.SelectMusicActivity;
import com.cylaza.volumeup.controller.PlayServic;
import com.cylaza.volumeup.model.Song;
import com.cylaza.volumeup.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

/** The music player of the main screen, over a device library of three songs. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    static final String[][] SONGS = {
            {"Alpha", "Ann", "/sdcard/Music/alpha.mp3"},
            {"Bravo", "Bob", "/sdcard/Music/bravo.mp3"},
            {"Charlie", "Cid", "/sdcard/Music/charlie.mp3"}};
    static String[][] library;

    /** The device's MediaStore audio table, as the host holds it. */
    public static class Library extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] song : library) cursor.addRow(song);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A device's visualizer: its capture sizes and session, which Robolectric's native part lacks. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        static DeviceVisualizer last;
        @RealObject Visualizer visualizer;
        int session;

        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected int native_setup(Object self, int audioSession, int[] id, Parcel source) {
            last = this;
            session = audioSession;
            return Visualizer.SUCCESS;
        }
    }

    Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> mainController;
    MainActivity main;
    ServiceController<PlayServic> serviceController;

    @Before
    public void setUp() {
        library = SONGS;
        Robolectric.buildContentProvider(Library.class).create("media");
        for (int i = 0; i < SONGS.length; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONGS[i][2]),
                    new ShadowMediaPlayer.MediaInfo(65000 + 60000 * i, 10));
        }
        AppPrefs.setFirstRun(app, false);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        idle(500);
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        if (serviceController != null && PlayServic.serviceRunning) serviceController.destroy();
        mainController.pause().stop().destroy();
        PlayServic.mediaPlayer = null;
    }

    /** Taps a row of the song list that MainActivity's play button opens, as the user does. */
    PlayServic playFromList(int row) {
        main.findViewById(R.id.btPlayMain).performClick();
        Activity list = next(main);
        assertEquals(SelectMusicActivity.class, list.getClass());
        mainController.pause();
        idle(100);
        ((RecyclerView) list.findViewById(R.id.rvSongSelectMusic)).getChildAt(row).performClick();
        assertTrue(list.isFinishing());
        Intent start = shadowOf(app).getNextStartedService();
        serviceController = Robolectric.buildService(PlayServic.class, start).create().startCommand(0, 1);
        mainController.resume();
        idle(100);
        return serviceController.get();
    }

    void click(int id) {
        main.findViewById(id).performClick();
        idle(100);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Drags the seek bar to a percent of the song, as the user lets go of the thumb there. */
    void seek(int percent) {
        SeekBar bar = main.findViewById(R.id.sbProgressMain);
        bar.setProgress(percent);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(200);
    }

    void send(Intent intent) {
        app.sendBroadcast(intent);
        idle(100);
    }

    @Test
    public void songListStartsTheServiceAndShowsTheSong() {
        playFromList(1);
        assertTrue(PlayServic.mediaPlayer.isPlaying());
        assertEquals("Bravo", text(R.id.tvNameSongMain));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());

        click(R.id.imgListMusicMain);
        Activity list = next(main);
        idle(100);
        ((RecyclerView) list.findViewById(R.id.rvSongSelectMusic)).getChildAt(2).performClick();
        idle(100);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Charlie", text(R.id.tvNameSongMain));

        library = new String[0][];
        Activity empty = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.rvSongSelectMusic)).getAdapter().getItemCount());
    }

    @Test
    public void songEndAfterTheStartMovesOnToTheNextSong() {
        playFromList(0);
        seek(99);
        idle(2000);
        assertEquals("Bravo", text(R.id.tvNameSongMain));
    }

    @Test
    public void playerButtonsOpenTheSongListOnceTheServiceStops() {
        playFromList(0);
        serviceController.destroy();
        idle(100);
        for (int id : new int[]{R.id.btPlayMain, R.id.btNextMusicMain, R.id.btPreMusicMain}) {
            click(id);
            assertEquals(SelectMusicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void playerButtonsSeekBarAndPlayModes() {
        playFromList(0);
        click(R.id.btPlayMain);
        assertFalse(PlayServic.mediaPlayer.isPlaying());
        assertNull(shadowOf(main).getNextStartedActivity());
        click(R.id.btPlayMain);
        assertTrue(PlayServic.mediaPlayer.isPlaying());
        click(R.id.btPreMusicMain);
        assertEquals("Charlie", text(R.id.tvNameSongMain));
        click(R.id.btNextMusicMain);
        assertEquals("Alpha", text(R.id.tvNameSongMain));
        click(R.id.btNextMusicMain);

        seek(50);
        assertEquals("01:02", text(R.id.tvStartTimeMain));
        assertEquals("02:05", text(R.id.tvEndTimeMain));
        seek(99);
        idle(2000);
        assertEquals("Charlie", text(R.id.tvNameSongMain));

        click(R.id.imgModeMusicMain);
        assertEquals(1, AppPrefs.getPlayMode(app));
        seek(99);
        idle(2000);
        assertTrue(PlayServic.mediaPlayer.isPlaying());

        click(R.id.imgModeMusicMain);
        assertEquals(3, AppPrefs.getPlayMode(app));
        String song = text(R.id.tvNameSongMain);
        seek(99);
        idle(2000);
        assertEquals(song, text(R.id.tvNameSongMain));
        assertTrue(PlayServic.mediaPlayer.isPlaying());

        click(R.id.imgModeMusicMain);
        assertEquals(0, AppPrefs.getPlayMode(app));
    }

    @Test
    public void notificationButtonsDriveTheService() {
        PlayServic service = playFromList(0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        View views = shadowOf(manager).getNotification(3000).contentView.apply(app, null);
        assertEquals("Alpha", ((TextView) views.findViewById(R.id.tvTitleNotify)).getText().toString());
        assertEquals("Ann", ((TextView) views.findViewById(R.id.tvArtistNotify)).getText().toString());

        views.findViewById(R.id.imgNextNotify).performClick();
        idle(100);
        assertEquals("Bravo", text(R.id.tvNameSongMain));
        views.findViewById(R.id.imgPlayNotify).performClick();
        idle(100);
        assertFalse(PlayServic.mediaPlayer.isPlaying());
        views.findViewById(R.id.imgPreviousNotify).performClick();
        idle(100);
        assertEquals("Alpha", text(R.id.tvNameSongMain));

        views.findViewById(R.id.imgCancelNotify).performClick();
        idle(100);
        assertTrue(shadowOf(service).isStoppedBySelf());
        serviceController.destroy();
        idle(100);
        assertEquals(0, shadowOf(manager).size());
        assertEquals(app.getString(R.string.main_click_play), text(R.id.tvNameSongMain));
        assertEquals("00:00", text(R.id.tvStartTimeMain));
        assertEquals("00:00", text(R.id.tvEndTimeMain));
    }

    Intent headset(int state) {
        return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state);
    }

    Intent call(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    @Test
    public void headsetAndCallsFollowTheSettings() {
        playFromList(0);
        click(R.id.btPlayMain);
        send(headset(1));
        assertFalse(PlayServic.mediaPlayer.isPlaying());
        AppPrefs.setResumeEnabled(app, true);
        send(headset(1));
        assertTrue(PlayServic.mediaPlayer.isPlaying());
        send(headset(0));
        assertFalse(PlayServic.mediaPlayer.isPlaying());
        AppPrefs.setPauseEnabled(app, false);
        send(headset(1));
        send(headset(0));
        assertTrue(PlayServic.mediaPlayer.isPlaying());

        send(call(TelephonyManager.EXTRA_STATE_RINGING));
        assertFalse(PlayServic.mediaPlayer.isPlaying());
        send(call(TelephonyManager.EXTRA_STATE_IDLE));
        assertFalse(PlayServic.mediaPlayer.isPlaying());
        AppPrefs.setResumeCallEnabled(app, true);
        click(R.id.btPlayMain);
        send(call(TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertFalse(PlayServic.mediaPlayer.isPlaying());
        send(call(TelephonyManager.EXTRA_STATE_IDLE));
        assertTrue(PlayServic.mediaPlayer.isPlaying());
    }

    @Test
    public void removedTaskIsRestoredOnTheNextStart() {
        PlayServic service = playFromList(1);
        seek(50);
        service.onTaskRemoved(null);
        String[] saved = AppPrefs.getSavedSession(app).split(":::::::");
        assertEquals(SONGS[1][2], saved[0]);
        assertTrue(Integer.parseInt(saved[1]) >= 62500);
        assertEquals("0", saved[2]);
        assertEquals("default", saved[3]);

        serviceController = Robolectric.buildService(PlayServic.class).create().startCommand(0, 1);
        idle(100);
        assertEquals("Bravo", text(R.id.tvNameSongMain));
        assertTrue(PlayServic.mediaPlayer.isPlaying());
        assertTrue(PlayServic.mediaPlayer.getCurrentPosition() >= Integer.parseInt(saved[1]));
        assertEquals("", AppPrefs.getSavedSession(app));

        serviceController.get().onTaskRemoved(null);
        serviceController.destroy();
        assertEquals("", AppPrefs.getSavedSession(app));
        assertFalse(PlayServic.serviceRunning);
    }

    @Test
    public void queueBroadcastsEditAndPlayThePlaylist() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/delta.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 10));
        playFromList(0);
        send(new Intent("smartdog.add_queue_song").putExtra("smartdog.add_queue_song",
                new Song("Delta", "Dan", "/sdcard/Music/delta.mp3")));
        send(new Intent("smartdog.add_queue_song").putExtra("smartdog.add_queue_song",
                new Song("Alpha", "Ann", SONGS[0][2])));
        assertEquals(5, PlayServic.playlist.size());
        click(R.id.btNextMusicMain);

        send(new Intent("smartdog.delete_song").putExtra("smartdog.delete_song", SONGS[0][2]));
        assertEquals(3, PlayServic.playlist.size());
        assertEquals(0, PlayServic.currentIndex);
        assertEquals("Bravo", text(R.id.tvNameSongMain));

        send(new Intent("smartdog.delete_song").putExtra("smartdog.delete_song", SONGS[1][2]));
        assertEquals(2, PlayServic.playlist.size());
        assertEquals(0, PlayServic.currentIndex);
        assertEquals("Charlie", text(R.id.tvNameSongMain));
        assertTrue(PlayServic.mediaPlayer.isPlaying());

        send(new Intent("smartdog.play_from_now").putExtra("smartdog.play_from_now", 1));
        assertEquals("Delta", text(R.id.tvNameSongMain));
        assertTrue(PlayServic.mediaPlayer.isPlaying());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void visualizerAndLevelBarsFollowThePlayer() throws InterruptedException {
        playFromList(0);
        DeviceVisualizer capture = DeviceVisualizer.last;
        assertEquals(PlayServic.mediaPlayer.getAudioSessionId(), capture.session);
        assertTrue(capture.visualizer.getEnabled());
        capture.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                Arrays.fill(waveform, (byte) 128);
                return Visualizer.SUCCESS;
            }
        });
        View wave = ((ViewGroup) main.findViewById(R.id.flVisualizer)).getChildAt(0);
        Bitmap before = Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(before));
        capture.triggerDataCapture();
        Bitmap after = Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(after));
        assertEquals(0, before.getPixel(wave.getWidth() / 2, wave.getHeight() / 2));
        assertEquals(0x00E5FF, after.getPixel(wave.getWidth() / 2, wave.getHeight() / 2) & 0xFFFFFF);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ProgressBar left = main.findViewById(R.id.sbLeftMain);
        ProgressBar right = main.findViewById(R.id.sbRightMain);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        send(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        int percent = 6 * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Thread.sleep(300);
        idle(10);
        assertTrue(Math.abs(left.getProgress() - percent) < 20 && Math.abs(right.getProgress() - percent) < 20);
        assertTrue(left.getProgress() > 0);

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        Thread.sleep(300);
        idle(10);
        assertEquals(0, left.getProgress() + right.getProgress());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        click(R.id.btPlayMain);
        Thread.sleep(300);
        idle(10);
        assertEquals(0, left.getProgress() + right.getProgress());
    }
}
