/*
 * Draws a full ring in the background colour with a 90-degree round-capped arc over it, both inset
 * by half the stroke so they fit the bounds. start schedules a runnable through the drawable's
 * callback; each run advances the angle, invalidates and schedules itself again, until stop clears
 * the flag and unschedules it. Without a callback, scheduleSelf does nothing, so nothing turns.
 */
package com.valmelia.booking.lib.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A spinning arc on a faint ring, turning once a second while started.
 */
public class EchoProgressDrawable extends Drawable implements Animatable {

    private static final int FRAME_MS = 16;

    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float strokeWidth;
    private float angle;
    private boolean running;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // Each 16 ms step adds 360 × 16 / 1000 = 5.76 degrees, so 62.5 steps make one turn in
            // 1000 ms; the modulo keeps the angle in [0, 360).
            angle = (angle + 360f * FRAME_MS / 1000f) % 360f;
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    };

    public EchoProgressDrawable(int progressColor, float strokeWidth, int backgroundColor) {
        this.strokeWidth = strokeWidth;
        for (Paint paint : new Paint[]{arc, ring}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
        arc.setColor(progressColor);
        arc.setStrokeCap(Paint.Cap.ROUND);
        ring.setColor(backgroundColor);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        bounds.inset(strokeWidth / 2, strokeWidth / 2);
        // Angles run clockwise from three o'clock; the ring is drawn first so the arc lies on top.
        canvas.drawArc(bounds, 0, 360, false, ring);
        canvas.drawArc(bounds, angle, 90, false, arc);
    }

    @Override
    public void start() {
        // The flag keeps a second start from scheduling the runnable again.
        if (!running) {
            running = true;
            scheduleSelf(turn, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(turn);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        arc.setAlpha(alpha);
        ring.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        arc.setColorFilter(colorFilter);
        ring.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
