// Stand-in for com.github.florent37.shapeofview.ShapeOfView of the ShapeOfView library (not served
// by the registry): a layout that clips what it draws to the shape of a drawable, stretched over the
// whole layout (only the drawable's opaque parts stay visible).
package com.github.florent37.shapeofview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShapeOfView extends FrameLayout {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Drawable shape;
    private Bitmap mask;

    public ShapeOfView(Context context) {
        super(context);
        init();
    }

    public ShapeOfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShapeOfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setDrawable(int drawableRes) {
        shape = ContextCompat.getDrawable(getContext(), drawableRes);
        mask = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mask = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (shape == null || getWidth() <= 0 || getHeight() <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        if (mask == null) {
            mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            shape.setBounds(0, 0, getWidth(), getHeight());
            shape.draw(new Canvas(mask));
        }
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }
}
