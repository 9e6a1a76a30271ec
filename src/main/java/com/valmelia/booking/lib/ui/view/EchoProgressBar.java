/*
 * Draws an animated progress indicator by handing all painting to an EchoProgressDrawable that is
 * built on the first draw pass. Stroke width, progress colour and background colour come from the
 * ProgressButton styleable when the view is inflated. The drawable calls back into this view to
 * redraw itself, and verifyDrawable lets those calls reach onDraw.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.valmelia.booking.lib.R;

/**
 * Progress bar
 */
public class EchoProgressBar extends View {

    private EchoProgressDrawable progressDrawable;
    private float progressStrokeWidth;
    private int progressColor;
    private int backgroundColor;

    public EchoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(attrs, 0);
    }

    /**
     * Load attributes from xml
     *
     * @param attrs
     * @param defStyle
    */
    public void loadAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressButton, defStyle, 0);

        // Falls back to 12 pixels when the layout sets no stroke width.
        progressStrokeWidth = a.getDimensionPixelSize(R.styleable.ProgressButton_progressStrokeWidth, 12);
        progressColor = a.getColor(R.styleable.ProgressButton_progressColor, -1);
        backgroundColor = a.getColor(R.styleable.ProgressButton_backgroundColor, 0x19ffffff);

        a.recycle();

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressDrawable == null) {
            // Centres a square of side height: for width 300 and height 100, p is 100 and the
            // bounds run from 100 to 200.
            int p = (getWidth() - getHeight()) / 2;
            // The first pass only creates and starts the drawable and draws nothing; drawing
            // happens on later passes that its callback triggers.
            progressDrawable = new EchoProgressDrawable(progressColor, progressStrokeWidth, backgroundColor);
            progressDrawable.setBounds(p, 0, getWidth() - p, getHeight());
            progressDrawable.setCallback(this);
            progressDrawable.start();
        } else {
            progressDrawable.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable dr) {
        // Without this match, View.invalidateDrawable would ignore the drawable's redraw requests.
        return dr == progressDrawable || super.verifyDrawable(dr);
    }
}
