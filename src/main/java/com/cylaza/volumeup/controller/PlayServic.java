/*
 * Plays music in the background through one MediaPlayer kept in static fields, along with the
 * static playlist, current index and repeat mode. onCreate builds the player and registers
 * receivers for headset, phone state, queue edits and notification buttons. onStartCommand binds
 * MainActivity's static views and picks the playlist and starting song, either from the start
 * intent or from a saved session string. It then calls loadSong, which resets the player and
 * prepares the song asynchronously; onPrepared seeks to any saved position and starts playback,
 * and onCompletion advances through skipSong. A Handler re-posts progressUpdater every 100 ms to
 * refresh the time labels and seek bar, and onTaskRemoved saves the session that the next
 * onStartCommand restores.
 */
package com.cylaza.volumeup.controller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.activity.MainActivity;
import com.cylaza.volumeup.activity.SplashActivity;
import com.cylaza.volumeup.model.Song;
import com.cylaza.volumeup.util.AppPrefs;
import com.cylaza.volumeup.util.AppUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

/**
 * The listener interfaces let one instance receive player callbacks, clicks on the main screen's
 * buttons and seek-bar drags. onCreate registers it with the player, and bindViews registers it
 * with the views.
 */
public class PlayServic extends Service
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Created in onCreate and released in onDestroy; play, pause and the controls check it for
     * null before use.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Refreshed from AppPrefs.getPlayMode on each skipSong, and in onStartCommand when the intent
     * has an id_song extra. Values 0 to 3 map to NORMAL, SHUFFLE, REPEAT_ALL and REPEAT_ONE, and
     * any other value leaves the previous mode in place.
     */
    public static RepeatMode playMode = RepeatMode.NORMAL;
    /**
     * The queue that currentIndex points into. onStartCommand fills it from AppUtils.getAllSongs,
     * and the queue and play-song receivers change it in place.
     */
    public static ArrayList<Song> playlist;
    /**
     * -1 means no song has been chosen yet; skipSong turns any out-of-range value into 0 before
     * reading the playlist.
     */
    public static int currentIndex = -1;
    /**
     * Saved as the third field of the session string; on restore, only the value 0 causes the
     * whole library to be reloaded.
     */
    public static int listPosition = 0;
    /**
     * Saved as the fourth field of the session string and read back only when the saved list
     * position is 0.
     */
    public static String playlistSource = "default";
    /**
     * Set in onCreate and cleared in onDestroy; being static, it can be read without a service
     * instance.
     */
    public static boolean serviceRunning = false;
    /**
     * Gates the automatic path in skipSong; onStartCommand sets it, and skipSong sets it back to
     * true at its end.
     */
    public static boolean autoAdvance;
    /**
     * Each non-null receiver is unregistered in onDestroy. controlReceiver and openMainReceiver
     * are also replaced on every onStartCommand, and the old one is unregistered first so repeated
     * starts keep a single registration.
     */
    BroadcastReceiver spareReceiver, controlReceiver, openMainReceiver, spareReceiver2,
            queueReceiver;
    BroadcastReceiver playFromNowReceiver, playSongWhenLiveReceiver, notificationButtonReceiver;
    /**
     * The song last handed to loadSong or picked by a receiver. onTaskRemoved saves its path, and
     * onPrepared logs its title.
     */
    Song currentSong;
    /**
     * Filled from MainActivity's static views by bindViews. A weak reference does not keep those
     * views alive, so get() may return null, and every use sits inside a try.
     */
    private WeakReference<TextView> durationText;
    private WeakReference<TextView> positionText;
    private WeakReference<TextView> titleText;
    private WeakReference<ImageView> nextButton;
    private WeakReference<ImageView> previousButton;
    private WeakReference<ImageView> playButton;
    private WeakReference<AppCompatSeekBar> seekBarRef;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, which for a Service
     * is the main thread, so progressUpdater runs where it may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Last position in milliseconds read by progressUpdater. onTaskRemoved writes it into the
     * session, so the saved value is only as recent as the last 100 ms tick.
     */
    public long currentPosition = 0;
    /**
     * Position in milliseconds to jump to once the next song is prepared; set from a restored
     * session and reset to 0 by onPrepared after use.
     */
    public long seekPosition = 0;
    /**
     * True from onCreate until onTaskRemoved; onStartCommand erases the saved session only while
     * it is true.
     */
    public boolean serviceCreated = false;

    /**
     * These stay null until showNotification runs. updateNotificationIcon reuses the latest views
     * and builder to swap the play image and repost the notification.
     */
    private NotificationManager notificationManager;
    private RemoteViews notificationViews;
    private NotificationCompat.Builder notificationBuilder;


    /**
     * Last known headset state: 1 connected, 0 disconnected. It starts at 0, matching plugged
     * below, so a first broadcast that reports no headset is handled as unplugged.
     * ACTION_HEADSET_PLUG is sticky, so one arrives right after registering.
     */
    private int headsetState = 0;

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        // Remembers the last reported state, so a broadcast only flips headsetState when the state
        // actually changes; repeating the same state leaves it as it was.
        private boolean plugged = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("xxxxxxxx", "ACTION_HEADSET_PLUG Intent received");

            if (intent.hasExtra("state")) {
                if (plugged && intent.getIntExtra("state", 0) == 0) {
                    plugged = false;
                    headsetState = 0; //Disconnected
                    Log.d("xxxxxxxx", "ACTION_HEADSET_PLUG : rút tai nghe");
                } else if (!plugged && intent.getIntExtra("state", 0) == 1) {
                    plugged = true;
                    headsetState = 1; //Connected
                    Log.d("xxxxxxxx", "ACTION_HEADSET_PLUG : cắm tai nghe");
                }
            }

            // This switch runs on every broadcast, not only on changes, so a repeated unplugged
            // report calls onHeadsetUnplugged again. pause and play ignore calls that would not
            // change whether the player is running.
            switch (headsetState) {
                case 0: //rút tai nghe
                    onHeadsetUnplugged(context);
                    break;
                case 1:
                    //Kết nối tai nghe
                    onHeadsetPlugged(context);
                    break;
            }
        }
    };

    /**
     * Pauses when a call rings or is answered and resumes when the line goes idle, each behind its
     * own preference.
     */
    private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {

        // Starts empty, so the first state always passes the duplicate check below.
        String lastState = "";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast repeating the previous state returns here. A missing EXTRA_STATE gives
            // null, which passes this check, throws on equals below and is caught by the outer
            // try.
            if (lastState.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) return;

            try {
                if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    try {
                        // lastState is recorded before the preference check, so a state counts as
                        // seen even when pausing is turned off.
                        lastState = TelephonyManager.EXTRA_STATE_RINGING;
                        if (AppPrefs.isPauseOnCall(context)) { //Cuộc gọi đến: Tín hiệu mạng đang rung chuông
                            pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    try {
                        lastState = TelephonyManager.EXTRA_STATE_OFFHOOK;
                        if (AppPrefs.isPauseOnCall(context)) { //Cuộc gọi đến và đã trả lời.
                            pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    try {
                        // On idle, play runs whenever the resume preference is set; play itself
                        // does nothing if the player is already playing.
                        lastState = TelephonyManager.EXTRA_STATE_IDLE;
                        if (AppPrefs.isResumeAfterCall(context)) { //Không có cuộc gọi
                            play();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Acts only when the preference allows; pause does nothing if nothing is playing.
     */
    private void onHeadsetUnplugged(Context context) {
        if (AppPrefs.isPauseOnUnplug(context)) {
            pause();
        }
    }

    /**
     * Acts only when the preference allows; play does nothing if the player is already playing.
     */
    private void onHeadsetPlugged(Context context) {
        if (AppPrefs.isPlayOnPlug(context)) {
            play();
        }
    }

    /**
     * Runs once per instance, before the first onStartCommand, and sets up the player and the
     * receivers that last for the whole service. Everything sits in one try, so a failure part way
     * leaves the later receivers unregistered.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("xxxxxxxx", "oncreate service");

        try {
            serviceCreated = true;
            serviceRunning = true;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this); //Đăng ký lắng nghe sự kiện khi 1 bài hát hoàn tất
            mediaPlayer.setOnErrorListener(this); //Khi 1 lỗi xảy ra trong khi phát nhạc
            mediaPlayer.setOnPreparedListener(this); //Khi dữ liệu nhạc đã được tải xong
            mediaPlayer.setOnBufferingUpdateListener(this); // tình trang buffering
            mediaPlayer.setOnSeekCompleteListener(this); // khi seekTo thành công
            mediaPlayer.setOnInfoListener(this); //Khi 1 thông báo, cảnh báo xảy ra trong khi phát nhạc
            // reset puts the new player in the idle state from which loadSong's setDataSource
            // starts.
            mediaPlayer.reset(); //Reinitializes the MediaPlayer object to its uninitialized state.
            try {
                // Kept in its own try, so a failure here does not skip the receiver registrations
                // below.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); //loại âm thanh là music
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Sent after the static mediaPlayer has been assigned, so a receiver reacting to
                // it can read that field.
                sendBroadcast(new Intent("smartdog.init_visualizer")); //Gửi 1 thông báo xác nhận mediaplayer đã tồn tại
            } catch (Exception e) {
                e.printStackTrace();
            }

            // These two listen for system broadcasts with plain registerReceiver. The app's own
            // actions below use RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach
            // them.
            registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG)); //bắt sự kiện cắm tai nghe vào điện thoại
            registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED)); //bắt sự kiện điện thoại có cuộc gọi tới

            // Handles song deletion and queue appends, both of which edit the shared static
            // playlist in place.
            queueReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("smartdog.delete_song")) { //nếu sự kiện xóa bài hát được gọi
                        try {
                            String deletedPath = intent.getStringExtra("smartdog.delete_song");

                            // When the deleted file is the one playing, skipSong with byUser false
                            // moves on by play mode first, using the playlist as it was before the
                            // removal below.
                            if (PlayServic.this.currentSong != null &&
                                    deletedPath != null &&
                                    PlayServic.this.currentSong.getPath().equals(deletedPath)) {
                                skipSong(true, false);
                            }

                            //cập nhật lại playlist
                            if (PlayServic.playlist != null && PlayServic.playlist.size() > 1 && deletedPath != null) { // nếu danh sách bài hát tồn tại
                                for (int i = PlayServic.playlist.size() - 1; i >= 0; i--)
                                    if (PlayServic.playlist.get(i).getPath().equals(deletedPath)) {
                                        PlayServic.playlist.remove(i); //xóa bài hát
                                    }
                                // The current song's index is found again because removals before
                                // it shift it down. Example: B at index 2 in [A, X, B] moves to 1
                                // once X is gone. The method returns on the first match; with no
                                // match, currentIndex keeps its old value.
                                for (int i = 0; i < PlayServic.playlist.size(); i++)
                                    if (PlayServic.playlist.get(i).getPath().equals(PlayServic.this.currentSong.getPath())) {
                                        PlayServic.currentIndex = i; //chỉ mục của bài hát trong playlist
                                        try {
                                            // Tells listeners that the now-playing entry has a new
                                            // index.
                                            sendBroadcast(new Intent("smartdog.update_now_playing")); //gửi broadcast biết được bài hát có thay đổi
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (intent.getAction().equals("smartdog.add_queue_song")) {// sự kiện thêm bài hát được gọi

                        try {
                            // The song is appended only to a non-empty playlist. An append adds
                            // after every existing entry, so currentIndex stays valid.
                            Song song = (Song) intent.getSerializableExtra("smartdog.add_queue_song"); //lấy dữ liệu bài hát thêm vào
                            if (song != null && song.getPath() != null && PlayServic.playlist != null && PlayServic.playlist.size() > 0) { //nếu dữ liệu mới thêm không null updatePlaylist với bài hát mới thêm vào
                                PlayServic.playlist.add(song);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(); //lọc sự kiện
            filter.addAction("smartdog.delete_song");
            filter.addAction("smartdog.add_queue_song");
            ContextCompat.registerReceiver(this, queueReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

            //sự kiện play nhạc từ bây giờ
            playFromNowReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.hasExtra("smartdog.play_from_now")) {
                        try {
                            PlayServic.currentIndex = intent.getIntExtra("smartdog.play_from_now", PlayServic.currentIndex); //lấy chỉ mục của 1 bài hát trong playlist
                            PlayServic.this.currentSong = PlayServic.playlist.get(PlayServic.currentIndex); //get ra bài hát đo
                            try {
                                // Artwork is read from the file before loadSong so that
                                // showNotification can decode it. A failure here keeps the old
                                // artwork, and loading still goes on.
                                final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                mmr.setDataSource(PlayServic.this.currentSong.getPath());
                                PlayServic.this.currentSong.setArtwork(mmr.getEmbeddedPicture()); //lấy hình ảnh của 1 bài hát
                                mmr.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            PlayServic.this.loadSong(PlayServic.this.currentSong);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            ContextCompat.registerReceiver(this, playFromNowReceiver, new IntentFilter("smartdog.play_from_now"), ContextCompat.RECEIVER_NOT_EXPORTED);

            //sự kiện play bài hát khi dịch vụ sống
            playSongWhenLiveReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.hasExtra("smartdog.play_song_when_service_live")) {
                        try {
                            Song song = (Song) intent.getSerializableExtra("smartdog.play_song_when_service_live"); //lấy bài hát đang được play
                            //kiểm tra bài hát có trong danh sách chưa?
                            int pos = 0;

                            // Requires a non-empty playlist and a song; otherwise the broadcast is
                            // ignored and nothing is loaded.
                            if (PlayServic.playlist != null && PlayServic.playlist.size() > 0 && song != null) {
                                // pos ends at the index of the first match (the playlist size when there is none)
                                for (int i = 0; i < PlayServic.playlist.size()
                                        && !PlayServic.playlist.get(i).getPath().equals(song.getPath()); i++) {
                                    pos = i + 1;
                                }
                                // Example: with [A, B, C], song B stops the loop at i = 1 with pos
                                // 1, so nothing is added. An unknown D runs the whole loop to pos
                                // 3 and is appended. The loop below then selects the first entry
                                // with that path.
                                if (pos >= PlayServic.playlist.size()) {
                                    PlayServic.playlist.add(song); //nếu ko thì thêm vào
                                }
                                for (int i = 0; i < PlayServic.playlist.size(); i++) {
                                    if (PlayServic.playlist.get(i).getPath().equals(song.getPath())) {
                                        PlayServic.this.currentSong = PlayServic.playlist.get(i); //đè currentsong, newsong bằng bài hát đang play
                                        PlayServic.currentIndex = i; // indexsong trong danh sách
                                        break;
                                    }
                                }
                                PlayServic.this.loadSong(PlayServic.this.currentSong);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            ContextCompat.registerReceiver(this, playSongWhenLiveReceiver, new IntentFilter("smartdog.play_song_when_service_live"), ContextCompat.RECEIVER_NOT_EXPORTED);

            // Maps the notification buttons' codes 3001 to 3004 onto control ids 0 to 3 and
            // rebroadcasts them, so controlReceiver performs the action. A missing extra reads as
            // 0 and matches no branch.
            notificationButtonReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        int idButton = intent.getIntExtra("id_button_notifi", 0);

                        if (idButton == 3001) {
                            Intent in = new Intent("smartdog.control_music_notify");
                            in.putExtra("id_button_notifi", 0);

                            context.sendBroadcast(in);

                            Log.d("xxxxxxx", "previous");

                        } else if (idButton == 3002) {
                            Intent in = new Intent("smartdog.control_music_notify");
                            in.putExtra("id_button_notifi", 1);

                            context.sendBroadcast(in);

                            Log.d("xxxxxxx", "next");

                        } else if (idButton == 3003) {
                            Intent in = new Intent("smartdog.control_music_notify");
                            in.putExtra("id_button_notifi", 2);

                            context.sendBroadcast(in);

                            Log.d("xxxxxxx", "play/pause");

                        } else if (idButton == 3004) {
                            // Uses its own NotificationManager lookup, so cancelling id 3000 works
                            // even while the field is still null. The notification goes before
                            // controlReceiver is asked to stop the service.
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                            try {
                                notificationManager.cancel(3000); // xóa notification
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent in = new Intent("smartdog.control_music_notify");
                            in.putExtra("id_button_notifi", 3);

                            context.sendBroadcast(in);

                            Log.d("xxxxxxx", "cancel");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Receives the broadcasts that the PendingIntents built in showNotification send with
            // this action.
            IntentFilter filterNotify = new IntentFilter("smartdog.notification_music");
            ContextCompat.registerReceiver(this, notificationButtonReceiver, filterNotify, ContextCompat.RECEIVER_NOT_EXPORTED);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called on every start, not only the first, so view binding and the two replaceable receivers
     * are redone each time. The saved session picks the path: empty means the song comes from the
     * intent, and otherwise the last song and position are restored. Returning START_STICKY lets
     * the system restart the service with a null intent; the intent reads sit inside try blocks,
     * which absorb that case.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("xxxxxxxx", "startcommand service");
        bindViews();
        registerOpenMainReceiver();
        registerControlReceiver();

        // Reset here so the first automatic skip after a start advances.
        autoAdvance = true;
        if (AppPrefs.getSavedSession(this).equals("")) { //mặc định khi mới khởi tạo service, lần đầu gọi sẻ là "" vì getSavedSession(this) chưa được khởi tạo lần nào
            try {
                // With any of the three mode extras, the playlist and listPosition stay as they
                // are; without them, the whole library becomes the playlist.
                if (!intent.hasExtra("mode_play_from_album") &&
                        !intent.hasExtra("mode_play_from_artist") &&
                        !intent.hasExtra("mode_play_from_playlist")) {
                    listPosition = 0;
                    playlistSource = "default";
                    playlist = AppUtils.getAllSongs(this); //Gọi tất cả bài hát
                    Log.d("xxxxxxxx", "list song: " + playlist.size());

                }
            } catch (Exception e) {
                Log.d("xxxxxxxx", "error here 1");
                e.printStackTrace();
            }
            try {
                if (intent.hasExtra("id_song")) {
                    currentSong = (Song) intent.getSerializableExtra("id_song"); //lấy bài hát

                    if (AppPrefs.getPlayMode(this) == 0) {
                        playMode = RepeatMode.NORMAL;
                    } else if (AppPrefs.getPlayMode(this) == 1) {
                        playMode = RepeatMode.SHUFFLE;
                    } else if (AppPrefs.getPlayMode(this) == 2) {
                        playMode = RepeatMode.REPEAT_ALL;
                    } else if (AppPrefs.getPlayMode(this) == 3) {
                        playMode = RepeatMode.REPEAT_ONE;
                    }
                }

                // Takes the first entry with the same path. With no match, currentIndex keeps its
                // previous value and loadSong still plays the intent's song. Without an id_song
                // extra, currentSong may be null; the exception that follows is caught, and
                // loadSong then ignores the null song.
                for (int i = 0; i < playlist.size(); i++) {
                    if (playlist.get(i).getPath().equals(currentSong.getPath())) {
                        currentIndex = i;
                        break;
                    }
                }

                Log.d("xxxxxxxx", "song: " + currentSong.getTitle());

            } catch (Exception e) {
                Log.d("xxxxxxxx", "error here 2");
                e.printStackTrace();
            }
        } else {
            // The saved session has the form
            // "path:::::::positionMs:::::::listPosition:::::::source", as written by
            // onTaskRemoved. All four parts must be present, because sessionParts[2] and sessionParts[3] are
            // read without a catch.
            String[] sessionParts = AppPrefs.getSavedSession(this).split(":::::::");
            Log.d("xxxxxx", "isCreate: " + serviceCreated + "--" + AppPrefs.getSavedSession(this));
            // A newly created instance erases the session after reading it. If the same instance
            // is started again after onTaskRemoved, the flag is false and the session stays saved.
            if (serviceCreated) {
                AppPrefs.setSavedSession(this, "");
            }
            if (sessionParts != null && sessionParts.length > 0) {
                // Example: "a.mp3:::::::52000:::::::0:::::::default" gives path a.mp3, position
                // 52000, list position 0 and source default. The library is reloaded, and playback
                // resumes 52000 ms into a.mp3.
                if (Integer.parseInt(sessionParts[2]) == 0) {
                    listPosition = 0;
                    playlistSource = sessionParts[3];
                    playlist = AppUtils.getAllSongs(this);
                }
                try {
                    // Parsed as an int, so a saved position beyond the int range fails here and
                    // seekPosition keeps its value.
                    seekPosition = Integer.parseInt(sessionParts[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String savedPath = sessionParts[0];

                // If no entry has the saved path, currentSong and currentIndex keep their earlier
                // values. In a newly created instance currentSong is then null, and loadSong does
                // nothing.
                for (int i = 0; i < playlist.size(); i++) {
                    if (playlist.get(i).getPath().equals(savedPath)) {
                        currentSong = playlist.get(i);
                        currentIndex = i;
                        break;
                    }
                }
            }
        }
        // Every start ends here and reloads currentSong from the beginning, or from seekPosition,
        // even if that song was already playing.
        loadSong(currentSong);
        return START_STICKY;
    }

    /**
     * Replaces any earlier receiver so repeated starts keep one registration. On each open-main
     * broadcast it rebinds to MainActivity's current static views and passes the current song to
     * PlaybackBroadcaster.playSong.
     */
    private void registerOpenMainReceiver() {
        try {
            if (openMainReceiver != null)
                unregisterReceiver(openMainReceiver);
            openMainReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    PlayServic.this.bindViews();
                    PlaybackBroadcaster.playSong(context, PlayServic.this.currentSong);
                }
            };
            IntentFilter openMainFilter = new IntentFilter("smartdog.open_main_activity");
            ContextCompat.registerReceiver(this, openMainReceiver, openMainFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the control receiver only when notifications are enabled; when they are off, a
     * receiver from an earlier start stays registered. Replacing the receiver also cancels the
     * current notification, which loadSong shows again.
     */
    private void registerControlReceiver() {
        try {
            if (AppPrefs.isNotificationEnabled(this)) {
                if (controlReceiver != null) {
                    unregisterReceiver(controlReceiver);
                    try {
                        notificationManager.cancel(3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("xxxxxxxx", "unregister receiver from notify");
                }
                controlReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            // Ids match what notificationButtonReceiver sends: 0 previous, 1 next,
                            // 2 play or pause, 3 stop. A missing extra reads as 0, so it acts as
                            // previous.
                            int id = intent.getIntExtra("id_button_notifi", 0);
                            if (id == 0) {
                                skipSong(false, true);
                                Log.d("xxxxxxxx", "previous service");

                            } else if (id == 1) {
                                skipSong(true, true);
                                Log.d("xxxxxxxx", "next service");
                            } else if (id == 2) {
                                if (mediaPlayer != null) {
                                    if (mediaPlayer.isPlaying()) {
                                        pause();
                                    } else {
                                        play();
                                    }
                                }
                                Log.d("xxxxxxxx", "play/pause service");

                            } else if (id == 3) {
                                // stopSelf leads to onDestroy, which releases the player and
                                // unregisters the receivers.
                                stopSelf();
                                Log.d("xxxxxxxx", "stop service");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            scheduleProgressUpdate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                IntentFilter controlFilter = new IntentFilter("smartdog.control_music_notify");
                ContextCompat.registerReceiver(this, controlReceiver, controlFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a custom notification from notification_play_music, wires its four buttons to
     * broadcasts, and puts the service in the foreground with id 3000. loadSong calls it for each
     * new song, so the views and builder are rebuilt every time, and updateNotificationIcon always
     * edits the latest pair.
     */
    public void showNotification(Song currentSong) {
        try {
            Log.d("xxxxxxxx", "create noti music");
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationViews = new RemoteViews(this.getPackageName(), R.layout.notification_play_music);
            notificationViews.setImageViewResource(R.id.imgArtistNotify, R.drawable.ic_disc);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Channels exist only from API 26. Creating one again with the same id is
                    // allowed, so this runs on every call.
                    NotificationChannel notificationChannel = new NotificationChannel("channel_notifi", "My Notifications", NotificationManager.IMPORTANCE_LOW);
                    // Configure the notification channel.
                    notificationChannel.setDescription("Channel description");
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    notificationChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("xxxxxxx", "error here: createNotifiMusic 0");
            }

            // Null artwork shows the disc image. Bytes that cannot be decoded make decodeByteArray
            // return null rather than throw, so the image view gets a null bitmap.
            if (currentSong.getArtwork() == null) {
                try {
                    notificationViews.setImageViewResource(R.id.imgArtistNotify, R.drawable.ic_disc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Bitmap bm = BitmapFactory.decodeByteArray(currentSong.getArtwork(), 0, currentSong.getArtwork().length); //set hình ảnh của bài hát hiện tại
                    try {
                        notificationViews.setImageViewBitmap(R.id.imgArtistNotify, bm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notificationViews.setImageViewResource(R.id.imgArtistNotify, R.drawable.ic_disc);
                }
            }

            try {
                try {
                    notificationViews.setTextViewText(R.id.tvTitleNotify, currentSong.getTitle()); //set tên bài hát
                    notificationViews.setTextViewText(R.id.tvArtistNotify, currentSong.getArtist());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Each button gets its own request code, equal to its extra. PendingIntents
                    // that differ only in extras count as the same, so with one shared code the
                    // four buttons would collapse into one.
                    Intent previousIntent = new Intent("smartdog.notification_music");
                    previousIntent.putExtra("id_button_notifi", 3001);
                    PendingIntent pendingPreviousIntent = PendingIntent.getBroadcast(this, 3001,
                            previousIntent, 0);
                    notificationViews.setOnClickPendingIntent(R.id.imgPreviousNotify, pendingPreviousIntent);

                    Intent nextIntent = new Intent("smartdog.notification_music");
                    nextIntent.putExtra("id_button_notifi", 3002);
                    PendingIntent pendingNextIntent = PendingIntent.getBroadcast(this, 3002,
                            nextIntent, 0);
                    notificationViews.setOnClickPendingIntent(R.id.imgNextNotify, pendingNextIntent);

                    Intent playIntent = new Intent("smartdog.notification_music");
                    playIntent.putExtra("id_button_notifi", 3003);
                    PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(this, 3003,
                            playIntent, 0);
                    notificationViews.setOnClickPendingIntent(R.id.imgPlayNotify, pendingPlayIntent);

                    Intent cancelIntent = new Intent("smartdog.notification_music");
                    cancelIntent.putExtra("id_button_notifi", 3004);
                    PendingIntent pendingCancelIntent = PendingIntent.getBroadcast(this, 3004,
                            cancelIntent, 0);
                    notificationViews.setOnClickPendingIntent(R.id.imgCancelNotify, pendingCancelIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("xxxxxxx", "error here: createNotifiMusic 1");
                }

                try {
                    Intent resultIntent = new Intent(this, SplashActivity.class);
                    // The stack builder object will contain an artificial back stack for the
                    // started Activity.
                    // This ensures that navigating backward from the Activity leads out of
                    // your app to the Home screen.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    // Adds the back stack for the Intent (but not the Intent itself)
                    stackBuilder.addNextIntentWithParentStack(resultIntent);
                    // Gets a PendingIntent containing the entire back stack
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(
                                    0,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    // setOngoing keeps the notification from being swiped away, and the same views
                    // serve both the normal and the expanded layout.
                    notificationBuilder = new NotificationCompat.Builder
                            (this, "channel_notifi")
                            .setSmallIcon(R.drawable.ic_noti_white)
                            .setAutoCancel(false)
                            .setCustomContentView(notificationViews)
                            .setCustomBigContentView(notificationViews)
                            .setContentIntent(resultPendingIntent)
                            .setOngoing(true);

                    // Reusing id 3000 replaces the visible notification, so each new song updates
                    // it instead of adding another.
                    startForeground(3000, notificationBuilder.build()); //show into notification
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("xxxxxxx", "error here: createNotifiMusic 2");
                }

                try {
                    scheduleProgressUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Changes the play button image on the existing views and reposts through startForeground. If
     * no notification has been built yet, notificationViews is null and the exception is caught,
     * so play and pause still work without a notification.
     */
    public void updateNotificationIcon(boolean isPlaying) {
        try {
            if (AppPrefs.isNotificationEnabled(this)) {
                if (isPlaying) {
                    notificationViews.setImageViewResource(R.id.imgPlayNotify, R.drawable.ic_pause_black);
                } else {
                    notificationViews.setImageViewResource(R.id.imgPlayNotify, R.drawable.ic_play_black);
                }
                startForeground(3000, notificationBuilder.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the next currentIndex from the direction, who asked and the play mode, then reads
     * the song's artwork and hands the song to loadSong. Nothing happens when the playlist is
     * null; an empty playlist throws on nextInt or get, and the exception is caught.
     */
    public void skipSong(boolean isNext, boolean byUser) {
        try {
            if (AppPrefs.getPlayMode(this) == 0) {
                playMode = RepeatMode.NORMAL;
            } else if (AppPrefs.getPlayMode(this) == 1) {
                playMode = RepeatMode.SHUFFLE;
            } else if (AppPrefs.getPlayMode(this) == 2) {
                playMode = RepeatMode.REPEAT_ALL;
            } else if (AppPrefs.getPlayMode(this) == 3) {
                playMode = RepeatMode.REPEAT_ONE;
            }
            try {
                if (playlist != null) {
                    // byUser true means a user skip. SHUFFLE picks any index, including the
                    // current one. Otherwise next wraps from last to 0 and previous wraps from 0
                    // to last. With 5 songs, next from 4 gives 0 and previous from 0 gives 4. An
                    // index of -1 matches no branch and is reset to 0 below.
                    if (byUser) {
                        if (playMode == RepeatMode.SHUFFLE) { //nếu chế độ repeatmode bằng shuffer
                            currentIndex = new Random().nextInt(playlist.size());
                        } else {
                            if (isNext) {
                                if (currentIndex >= 0 && currentIndex < playlist.size() - 1) {
                                    currentIndex = currentIndex + 1;
                                } else if (currentIndex == playlist.size() - 1) {
                                    currentIndex = 0;
                                }
                            } else {
                                if (currentIndex > 0) {
                                    currentIndex = currentIndex - 1;
                                } else if (currentIndex == 0) {
                                    currentIndex = playlist.size() - 1;
                                }
                            }
                        }
                    } else {
                        // This is the automatic path, used on completion and on deletion. It moves
                        // only when autoAdvance is true, which onStartCommand sets. NORMAL wraps
                        // from the last index to 0, the same as REPEAT_ALL. REPEAT_ONE keeps the
                        // index and replays the same song.
                        if (autoAdvance) {
                            if (playMode == RepeatMode.NORMAL || playMode == RepeatMode.REPEAT_ALL) {
                                if (currentIndex >= 0 && currentIndex < playlist.size() - 1) {
                                    currentIndex = currentIndex + 1;
                                } else if (currentIndex == playlist.size() - 1) {
                                    currentIndex = 0;
                                }
                            } else if (playMode == RepeatMode.SHUFFLE) {
                                currentIndex = new Random().nextInt(playlist.size());
                            } else if (playMode == RepeatMode.REPEAT_ONE) {
                                currentIndex = currentIndex;
                            }
                        }
                    }

                    try {
                        // The main screen's button shows pause as soon as a skip starts, before
                        // the new song is prepared.
                        playButton.get().setImageResource(R.drawable.ic_pause);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (currentIndex >= 0 && currentIndex < playlist.size()) { //lấy vị trí của bài hát trong list
                        currentSong = playlist.get(currentIndex);
                    } else {
                        currentIndex = 0;
                        currentSong = playlist.get(currentIndex);
                    }

                    // get image bitmap
                    try {
                        // The artwork is stored on the Song object held in the playlist, so it
                        // stays there for later notifications.
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(currentSong.getPath());
                        currentSong.setArtwork(mmr.getEmbeddedPicture());
                        mmr.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadSong(currentSong);
                    Log.d("xxxxxxxx", "get song next : " + currentSong.getTitle() + " index = " + currentIndex);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after every skip, even one that did not move, so a false value holds back only
            // a single automatic step.
            autoAdvance = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets the player and prepares the song asynchronously; playback starts later in onPrepared.
     * Every pending progressUpdater is removed first and not reposted here. The progress display
     * stays still until the next scheduleProgressUpdate, which showNotification makes when
     * notifications are enabled.
     */
    private void loadSong(Song song) { //phát nhạc từ bài hát
        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (song != null) {
            try {
                sendBroadcast(new Intent("smartdog.update_recent_song"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (handler != null) {
                    handler.removeCallbacks(progressUpdater);
                }
                if (mediaPlayer != null)
                    mediaPlayer.reset();
                // After reset the player is idle and not playing, so this check passes whenever
                // the player exists. An unreadable path throws IOException from setDataSource and
                // leaves the player idle, but the notification is still shown.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    try {
                        mediaPlayer.setDataSource(song.getPath());
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (AppPrefs.isNotificationEnabled(this)) {
                        showNotification(song);
                    }
                }
                // Sent even when preparation failed, so listeners learn of the song change whether
                // or not it plays.
                PlaybackBroadcaster.playSong(this, song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    public void play() {
        // if mediaplayer was created, isPlaying() always return false or true,
        // and when the Service is destroyed, will receive an  IllegalStateException.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            // onPrepared also calls this, so every loaded song starts on its own; the broadcast
            // and the notification icon follow only when start actually ran.
            mediaPlayer.start(); //mediaplayer phát nhạc
            PlaybackBroadcaster.setPlayButtonState(this, true);
            updateNotificationIcon(true);
        }
    }

    public void stop() {
        // if mediaplayer was created, isPlaying() always return false or true.
        // And if the Service is destroyed, will receive an  IllegalStateException.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Unlike pause, this sends no broadcast and leaves the notification icon unchanged.
            mediaPlayer.stop();//mediaplayer dừng phát nhạc
        }
    }

    public void pause() {
        // if mediaplayer was created, isPlaying() always return false or true,
        // and when the Service is destroyed, will receive an IllegalStateException.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause(); //mediaplayer tạm dừng nhạc
            PlaybackBroadcaster.setPlayButtonState(this, false);
            updateNotificationIcon(false);
        }
    }

    /**
     * Posts progressUpdater without removing one already pending, and each run reposts itself.
     * Every call therefore adds another update loop, until removeCallbacks in loadSong, a seek-bar
     * touch or onDestroy clears them all.
     */
    public void scheduleProgressUpdate() { // lên kế hoạch cập nhật tiến trình
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Reads MainActivity's static views again on every start and every open-main broadcast, then
     * makes this service their listener. If the seek bar is null, the first get() throws, the
     * listeners are not set and no update is scheduled.
     */
    private void bindViews() { // set time và progress cho các tag trên View
        try {
            positionText = new WeakReference<>(MainActivity.startTimeText);
            durationText = new WeakReference<>(MainActivity.endTimeText);
            titleText = new WeakReference<>(MainActivity.songNameText);
            nextButton = new WeakReference<>(MainActivity.nextButtonImage);
            previousButton = new WeakReference<>(MainActivity.previousButtonImage);
            playButton = new WeakReference<>(MainActivity.playButtonImage);
            seekBarRef = new WeakReference<>(MainActivity.progressSeekBar);

            // The bar starts at 0, and progressUpdater fills in the real value on its next tick.
            seekBarRef.get().setProgress(0);
            seekBarRef.get().setOnSeekBarChangeListener(this);
            playButton.get().setOnClickListener(this);
            previousButton.get().setOnClickListener(this);
            nextButton.get().setOnClickListener(this);

            try {
                scheduleProgressUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion after an error, which moves on to
        // the next song.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false reports the info as not handled; nothing else follows.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }


    /**
     * Advances with byUser false, so the play mode decides: REPEAT_ONE replays, SHUFFLE picks at
     * random, and the others step forward with wrap-around. Player errors also end up here because
     * onError returns false.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stop();
        skipSong(true, false);
        Log.d("xxxxxxxx", "onComperlte mediaplayer");
        try {
            scheduleProgressUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        //Tell the media player to start playing the assigned song file.
        if (seekPosition != 0) {
            // Seeking before start makes a restored session resume mid-song. Clearing seekPosition
            // makes later songs start at 0.
            mediaPlayer.seekTo((int) seekPosition);
            seekPosition = 0;
        }
        play();
        Log.d("xxxxxxxx", "prepare async : " + currentSong.getTitle());

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Handles the main screen's three buttons. Play or pause sets the button image here, while
        // skipSong sets it itself for the other two.
        switch (v.getId()) {
            case R.id.btPreMusicMain:
                Log.d("xxxxxxxx", "previous main");
                try {
                    skipSong(false, true);
                    scheduleProgressUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btPlayMain:
                try {
                    if (mediaPlayer != null && (mediaPlayer.isPlaying())) {
                        if (mediaPlayer != null) {
                            pause();
                            playButton.get().setImageResource(R.drawable.ic_play);
                            Log.d("xxxxxxxx", "Pause music");
                        }

                    } else {
                        if (mediaPlayer != null) {
                            play();
                            playButton.get().setImageResource(R.drawable.ic_pause);
                            Log.d("xxxxxxxx", "Play music");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.btNextMusicMain:
                Log.d("xxxxxxxx", "next main");
                try {
                    skipSong(true, true);
                    scheduleProgressUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stopping updates during a drag keeps progressUpdater from moving the thumb under the
        // user's finger.
        if (handler != null)
            handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (handler != null)
            handler.removeCallbacks(progressUpdater);
        try {
            // AppUtils.progressToTimer turns the bar's progress back into milliseconds against the
            // current duration. After the seek, updates restart because onStartTrackingTouch
            // removed them.
            int duration = mediaPlayer.getDuration();
            int newPosition = AppUtils.progressToTimer(
                    seekBar.getProgress(), duration);

            mediaPlayer.seekTo(newPosition);

            scheduleProgressUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler's thread every 100 ms once started and updates the labels and bar from
     * the player. The player read and the view updates are caught separately, so a released player
     * or missing views still leave it reposting itself.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            long duration = 0, position = 0;
            try {
                duration = mediaPlayer.getDuration();
                position = mediaPlayer.getCurrentPosition();
                // Kept for onTaskRemoved, which writes it into the saved session.
                currentPosition = position;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                durationText.get().setText("" + AppUtils.formatTime(duration));
                positionText.get().setText("" + AppUtils.formatTime(position));
                // If the duration read failed, both values stay 0 and are passed to
                // AppUtils.getProgressPercentage as 0 and 0.
                seekBarRef.get().setProgress(AppUtils.getProgressPercentage(position, duration));
            } catch (Exception e) {
                e.printStackTrace();
            }

            handler.postDelayed(progressUpdater, 100);
        }
    };

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("xxxxxxxx", "Service: onTaskRemoved");
        try {
            // Hides the notification and saves the session string for the next onStartCommand,
            // without stopping the player here.
            notificationManager.cancel(3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared before saving, so if this same instance is started again, onStartCommand keeps
        // the session instead of erasing it.
        serviceCreated = false;
        if (currentSong != null) AppPrefs.setSavedSession(this, currentSong.getPath() + ":::::::" + currentPosition
                + ":::::::" + listPosition + ":::::::" + playlistSource);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // Releases everything onCreate and onStartCommand set up. Clearing the session means the
        // next start after a normal stop takes its song from the intent instead of restoring.
        super.onDestroy();
        Log.d("xxxxxxxx", "stop service");

        try {
            notificationManager.cancel(3000);
            // A null song is passed to PlaybackBroadcaster.playSong before the player is released.
            PlaybackBroadcaster.playSong(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppPrefs.setSavedSession(this, "");
            serviceRunning = false;
            // Pending progress updates are removed before release, so none are left queued to read
            // the player afterwards.
            if (handler != null)
                handler.removeCallbacks(progressUpdater);
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
            // All unregister calls share one try and run in order, so an exception from one skips
            // the rest.
            if (spareReceiver != null)
                unregisterReceiver(spareReceiver);
            if (controlReceiver != null)
                unregisterReceiver(controlReceiver);
            if (openMainReceiver != null)
                unregisterReceiver(openMainReceiver);
            if (spareReceiver2 != null)
                unregisterReceiver(spareReceiver2);
            if (queueReceiver != null)
                unregisterReceiver(queueReceiver);
            if (playFromNowReceiver != null)
                unregisterReceiver(playFromNowReceiver);
            if (playSongWhenLiveReceiver != null)
                unregisterReceiver(playSongWhenLiveReceiver);
            if (notificationButtonReceiver != null)
                unregisterReceiver(notificationButtonReceiver);
            if (headsetReceiver != null)
                unregisterReceiver(headsetReceiver);
            if (phoneStateReceiver != null)
                unregisterReceiver(phoneStateReceiver);

            // Called last, after the player is released and the receivers are unregistered.
            PlaybackBroadcaster.stopSong(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
