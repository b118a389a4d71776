/*
 * Shows a live waveform of what PlayServic.mediaPlayer plays, drawn in a WaveView added to the
 * layout's frame. setupVisualizer releases any old Visualizer and, if the player exists, attaches
 * a new one to its audio session. That Visualizer feeds waveform captures to WaveView.update,
 * which triggers a redraw. A receiver registered on the activity repeats the setup on each
 * broadcast, and onDestroyView releases the Visualizer and unregisters the receiver.
 */
package com.cylaza.volumeup.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.controller.PlayServic;

/**
 * Draws the waveform of PlayServic.mediaPlayer's audio session. The Visualizer is rebuilt on each
 * "smartdog.init_visualizer", which PlayServic sends once its player exists.
 */
public class VisualizerFragment extends Fragment {

    Visualizer visualizer;
    WaveView waveView;
    BroadcastReceiver visualizerReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visualizer, container, false);

        waveView = new WaveView(getActivity());
        FrameLayout frame = view.findViewById(R.id.flVisualizer);
        frame.addView(waveView);

        // Covers a player that already exists. Otherwise nothing attaches until the broadcast
        // arrives.
        setupVisualizer();

        visualizerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setupVisualizer();
            }
        };
        IntentFilter filter = new IntentFilter("smartdog.init_visualizer");
        // Registered on the activity rather than the fragment, so it must be unregistered in
        // onDestroyView or it outlives the view.
        ContextCompat.registerReceiver(getActivity(), visualizerReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        return view;
    }

    private void setupVisualizer() {
        // Releasing first keeps repeated broadcasts from stacking several Visualizers on one
        // session.
        releaseVisualizer();
        try {
            if (PlayServic.mediaPlayer != null) {
                visualizer = new Visualizer(PlayServic.mediaPlayer.getAudioSessionId());
                // Index 1 of the range is the largest capture size the device allows.
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                        waveView.update(waveform);
                    }

                    @Override
                    public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, false);
                visualizer.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseVisualizer() {
        try {
            if (visualizer != null) {
                visualizer.setEnabled(false);
                visualizer.release();
                visualizer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseVisualizer();
        if (visualizerReceiver != null) {
            getActivity().unregisterReceiver(visualizerReceiver);
        }
    }

    /**
     * Waveform bytes are unsigned 8-bit samples with 128 as silence, drawn as a line across the
     * view's middle.
     */
    static class WaveView extends View {
        byte[] bytes;
        float[] points;
        Paint paint = new Paint();

        public WaveView(Context context) {
            super(context);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(3f);
            paint.setColor(Color.parseColor("#00E5FF"));
        }

        void update(byte[] bytes) {
            this.bytes = bytes;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Two samples are the minimum for one line segment.
            if (bytes == null || bytes.length < 2) {
                return;
            }
            // The buffer is reused across frames and grown only when a longer capture arrives.
            if (points == null || points.length < bytes.length * 4) {
                points = new float[bytes.length * 4];
            }
            float half = getHeight() / 2f;
            // With 1024 samples the step is width / 1023, so the last segment ends at the right
            // edge.
            float step = getWidth() / (float) (bytes.length - 1);
            for (int i = 0; i < bytes.length - 1; i++) {
                points[i * 4] = step * i;
                // Masking gives values from 0 to 255, with 128 mapping to the middle. Since y
                // grows downward, 0 maps to the top edge and 255 to just above the bottom.
                points[i * 4 + 1] = half + ((bytes[i] & 0xFF) - 128) * half / 128f;
                points[i * 4 + 2] = step * (i + 1);
                points[i * 4 + 3] = half + ((bytes[i + 1] & 0xFF) - 128) * half / 128f;
            }
            // Draws bytes.length - 1 segments of four floats each and ignores any extra capacity
            // left in points.
            canvas.drawLines(points, 0, (bytes.length - 1) * 4, paint);
        }
    }
}
