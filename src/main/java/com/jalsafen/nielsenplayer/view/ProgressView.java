/*
 * Draws a round countdown badge for an ExoPlayer: a translucent dark disc, the remaining time as
 * centred text and a white arc whose sweep shrinks as playback advances. setPlayer stores the
 * player, makes the view visible and starts a self-rescheduling loop in which updateProgress
 * invalidates the view and scheduleUpdate posts the next run. The loop stops when the player is
 * idle or ended, or when getExoPlayer returns null because the view is not visible or the
 * reference is empty, in which case the view hides itself. release clears the reference, drops the
 * pending run and hides the view. Paints and bounds are fixed in dp and sp at construction, not
 * taken from the measured view size.
 */
package com.jalsafen.nielsenplayer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.jalsafen.nielsenplayer.util.TimeFormatter;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.PixelConverter;
import com.jalsafen.util.reference.PerkWeakReference;

public class ProgressView extends View {

    private static final String TAG = "NielsenPlayer_" + ProgressView.class.getSimpleName();

    /**
     * Null until setPlayer and again after release; visibility also acts as an on switch, since
     * getExoPlayer returns null whenever the view is not VISIBLE.
     */
    private PerkWeakReference<ExoPlayer> playerRef = null;
    private TimeFormatter timeFormatter = null;
    private Runnable updateRunnable = null;

    private Paint arcPaint = null;
    private Paint textPaint = null;
    private Paint circlePaint = null;

    private RectF progressBounds = null;
    private RectF circleBounds = null;

    @Override
    protected void onDraw(Canvas canvas) {

        final ExoPlayer exoPlayer = getExoPlayer();
        if (exoPlayer == null) {
            return;
        }

        final long duration = exoPlayer.getDuration();
        // An unknown duration draws nothing at all, not even the disc.
        if (duration == C.TIME_UNSET) {
            return;
        }
        long remaining = duration - exoPlayer.getCurrentPosition();

        // Example: duration 60,000 and position 10,000 give 50,000 minus 500 = 49,500, shown as 49
        // seconds; at position 59,700 the result is -200 and is clamped to 0.
        remaining -= 500;

        if (remaining < 0) {
            remaining = 0;
        }

        canvas.drawCircle(circleBounds.centerX(),
                circleBounds.centerY(),
                circleBounds.width() / 2.0f,
                circlePaint);

        drawTime(canvas, remaining);

        // Arc sweep is proportional to the remaining part, starting from the top
        final long sweep = (long) (remaining / (float) duration * 360);
        canvas.drawArc(progressBounds, 270 - sweep, sweep, false, arcPaint);
    }

    public ProgressView(Context context) {
        super(context);

        initPaints(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints(context);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initPaints(context);
    }

    /**
     * Picks 12 sp below one hour, 10 sp from one to under ten hours and 8 sp from ten hours;
     * example: 3,600,000 ms is 1 hour, giving 10 sp, and the paint changes only when the size
     * differs.
     */
    private void updateTextSize(final long duration) {

        final float textSize = textPaint.getTextSize();

        final long durationInHours = duration / 1000 / 60 / 60;

        long spSize = 12;
        if (durationInHours >= 10) {
            spSize = 8;
        } else if (durationInHours >= 1) {
            spSize = 10;
        }

        final float pixelSize = PixelConverter.convertSpToPixels(getContext(), spSize);
        if (pixelSize != textSize) {
            textPaint.setTextSize(pixelSize);
        }
    }

    private void initPaints(Context context) {

        timeFormatter = new TimeFormatter();

        // One Runnable instance is kept so removeCallbacks can find and cancel the posted run.
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        };

        arcPaint = new Paint();
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);

        final float strokeWidth = PixelConverter.convertDpToPixels(context, 2);
        arcPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(PixelConverter.convertSpToPixels(context, 8));

        circlePaint = new Paint();
        // Black with 0xAA alpha, so the video shows faintly through the disc.
        circlePaint.setColor(0xAA000000);
        circlePaint.setStyle(Paint.Style.FILL);

        // The arc box runs from 2.5 dp to 45 dp while the disc spans 0 to 50 dp, both anchored at
        // the view's top-left corner.
        final float strokeHalfWidth = PixelConverter.convertDpToPixels(context, 5) / 2.0f;
        final float boundsSize = PixelConverter.convertDpToPixels(context, 45);

        progressBounds = new RectF();
        progressBounds.set(strokeHalfWidth, strokeHalfWidth, boundsSize, boundsSize);

        final float circleBoundsSize = PixelConverter.convertDpToPixels(context, 50);

        circleBounds = new RectF();
        circleBounds.set(0, 0, circleBoundsSize, circleBoundsSize);
    }

    private void drawTime(Canvas canvas, long ms) {

        updateTextSize(ms);

        final long timeInSeconds = ms / 1000;

        final float startX = progressBounds.centerX();
        // The text baseline sits 2.5 dp below the arc box centre; whole seconds come from
        // truncating division, so 49,999 ms shows as 49.
        final float startY = PixelConverter.convertDpToPixels(getContext(), 5) / 2.0f + startX;
        final String timeString = timeFormatter.format(timeInSeconds);

        canvas.drawText(timeString, startX, startY, textPaint);
    }

    private void updateProgress() {

        final ExoPlayer exoPlayer = getExoPlayer();
        if (exoPlayer == null) {

            setVisibility(View.GONE);

            return;
        }

        invalidate();

        scheduleUpdate(exoPlayer);
    }

    private void scheduleUpdate(ExoPlayer exoPlayer) {

        // Clearing first keeps at most one run pending, and returning on idle or ended leaves
        // none, which ends the loop.
        removeCallbacks(updateRunnable);

        final int playbackState = exoPlayer.getPlaybackState();
        if (playbackState == ExoPlayer.STATE_IDLE || playbackState == ExoPlayer.STATE_ENDED) {
            return;
        }

        long delay;
        if (exoPlayer.getPlayWhenReady() && playbackState == ExoPlayer.STATE_READY) {

            // Align the next update with the next full second of playback
            delay = 1000 - exoPlayer.getCurrentPosition() % 1000;
            if (delay < 200) {
                delay += 1000;
            }

        } else {
            delay = 1000;
        }

        postDelayed(updateRunnable, delay);
    }

    private ExoPlayer getExoPlayer() {

        // Returning null here makes updateProgress set the view GONE, which also blocks later
        // redraws and updates.
        if (getVisibility() != View.VISIBLE) {
            return null;
        }

        ExoPlayer res = playerRef != null ? playerRef.get() : null;
        if (res == null) {
            PerkLogger.w(TAG, "Exo player is not valid that's why cannot update progress.");
        }

        return res;
    }

    public void release() {

        if (playerRef != null) {
            playerRef.clear();
            playerRef = null;
        }

        removeCallbacks(updateRunnable);

        setVisibility(View.GONE);
    }

    /**
     * Updates start immediately rather than waiting for the first delay.
     */
    public void setPlayer(ExoPlayer exoPlayer) {

        playerRef = new PerkWeakReference<>(exoPlayer);
        setVisibility(View.VISIBLE);

        updateProgress();
    }
}
