/*
 * Draws one copy of a drawable over the normal seek bar for each value in dots. Each copy is
 * placed along the track in proportion to getMax() and centred vertically. setDots and
 * setDotsDrawable each trigger a redraw, and no marks are drawn until a drawable is set.
 */
package com.telvebex.galleryvideophotomaker.viewcontroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * A seek bar that marks some progress values on its track with a drawable.
 */
public class DottedSeekbar extends AppCompatSeekBar {

    /**
     * Empty until setDots is called, so onDraw draws no marks.
     */
    private int[] dots = new int[0];
    private Drawable dotsDrawable;

    public DottedSeekbar(Context context) {
        super(context);
    }

    public DottedSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DottedSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The progress values to mark.
     */
    public void setDots(int[] dots) {
        this.dots = dots;
        invalidate();
    }

    public void setDotsDrawable(int drawableRes) {
        this.dotsDrawable = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A max of zero or less would divide by zero in the position formula below.
        if (dotsDrawable == null || getMax() <= 0) {
            return;
        }
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        // Each mark is a square of side 2*half: with 48 px of content height, half is 12, giving
        // 24x24 marks; it never goes below 4x4.
        int half = Math.max(2, (getHeight() - getPaddingTop() - getPaddingBottom()) / 4);
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        for (int dot : dots) {
            // Example: 400 px of track, max 100 and value 25 put the mark's centre at paddingLeft
            // + 100.
            int x = getPaddingLeft() + track * dot / getMax();
            dotsDrawable.setBounds(x - half, centerY - half, x + half, centerY + half);
            dotsDrawable.draw(canvas);
        }
    }
}
