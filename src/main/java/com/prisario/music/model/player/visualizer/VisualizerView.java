/*
 * Draws 32 bars whose heights follow the FFT of the player's audio session. Every change to
 * enabled, allowRender or attachment goes through updateCapture. It runs a Visualizer only when
 * all three hold, and otherwise releases it and flattens the bars. The Visualizer's capture thread
 * writes levels and onDraw reads them on the main thread, both under the lock on levels.
 */
package com.prisario.music.model.player.visualizer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import player.PlayerManager;

/**
 * Spectrum bars from the FFT of the player's audio session. Capture runs only while the view is
 * enabled, rendering is allowed and the view is attached. Without RECORD_AUDIO, or if the
 * Visualizer cannot be created, the bars stay flat.
 */
public class VisualizerView extends View {

    private static final int BAR_COUNT = 32;
    /**
     * Per-capture fall-off: a bar keeps 85% of its last level unless the new level is higher, so
     * peaks sink smoothly instead of dropping.
     */
    private static final float DECAY = 0.85f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] levels = new float[BAR_COUNT];
    /**
     * Keeps a silent bar visible as a thin line.
     */
    private final float minBarHeight;
    private final float barGap;

    private Visualizer visualizer;
    private int sessionId;
    private boolean allowRender;
    private boolean attached;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xB3FFFFFF);
        minBarHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        barGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    public void setAllowRender(boolean allowRender) {
        this.allowRender = allowRender;
        updateCapture();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateCapture();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateCapture();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        updateCapture();
        super.onDetachedFromWindow();
    }

    private void updateCapture() {
        if (isEnabled() && allowRender && attached) {
            startCapture();
        } else {
            stopCapture();
        }
    }

    private void startCapture() {
        if (isInEditMode())
            return;
        // The player may have started a new audio session since the capture began.
        int session = PlayerManager.getInstance().getAudioSessionId();
        // Already capturing the player's current session, so there is nothing to do. A changed
        // session id forces a new Visualizer.
        if (visualizer != null && session == sessionId)
            return;
        releaseVisualizer();
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            return;
        try {
            sessionId = session;
            visualizer = new Visualizer(session);
            // The largest capture size gives the finest frequency resolution.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Only FFT data is requested (waveform false, fft true), at half the maximum capture
            // rate.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                    updateLevels(fft);
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            releaseVisualizer();
        }
    }

    private void stopCapture() {
        releaseVisualizer();
        // Zeroed so the bars drop to their minimum height as soon as capture stops.
        synchronized (levels) {
            for (int i = 0; i < BAR_COUNT; i++)
                levels[i] = 0;
        }
        postInvalidate();
    }

    private void releaseVisualizer() {
        if (visualizer != null) {
            try {
                // Disabling can throw on a Visualizer that has already failed; release still runs
                // afterwards.
                visualizer.setEnabled(false);
            } catch (RuntimeException ignored) {
            }
            visualizer.release();
            visualizer = null;
        }
    }

    /** Runs on the capture thread: turns FFT magnitudes into smoothed bar levels (0..1). */
    private void updateLevels(byte[] fft) {
        // The bytes come as real and imaginary pairs. Example: 1024 bytes give 512 bins, so usable
        // is 256 and perBar is 8, and bar 0 averages bins 1..8.
        int bins = fft.length / 2;
        // Use the lower half of the spectrum, where most of the music is.
        int usable = Math.max(BAR_COUNT, bins / 2);
        int perBar = Math.max(1, usable / BAR_COUNT);
        synchronized (levels) {
            for (int bar = 0; bar < BAR_COUNT; bar++) {
                float sum = 0;
                for (int k = 0; k < perBar; k++) {
                    // Starts at 1 because the first pair holds the DC and Nyquist values rather
                    // than one bin's real and imaginary parts.
                    int bin = 1 + bar * perBar + k;
                    if (bin >= bins)
                        break;
                    float re = fft[2 * bin];
                    float im = fft[2 * bin + 1];
                    sum += (float) Math.hypot(re, im);
                }
                float magnitude = sum / perBar;
                // Log scale against the largest byte magnitude, 128. Example: a magnitude of 9
                // gives log10(10)/log10(129), about 0.47.
                float level = magnitude <= 0 ? 0 : (float) (Math.log10(1 + magnitude) / Math.log10(1 + 128));
                level = Math.min(1f, level);
                // Example: a bar at 0.8 with a new level of 0.3 becomes max(0.3, 0.68) = 0.68.
                levels[bar] = Math.max(level, levels[bar] * DECAY);
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The width left after the 31 gaps between bars, split evenly among the 32 bars.
        float barWidth = (width - barGap * (BAR_COUNT - 1)) / BAR_COUNT;
        float bottom = getPaddingTop() + height;
        synchronized (levels) {
            for (int i = 0; i < BAR_COUNT; i++) {
                float barHeight = Math.max(minBarHeight, levels[i] * height);
                float left = getPaddingLeft() + i * (barWidth + barGap);
                canvas.drawRect(left, bottom - barHeight, left + barWidth, bottom, paint);
            }
        }
    }
}
