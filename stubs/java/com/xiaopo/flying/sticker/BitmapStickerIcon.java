// Stand-in for com.xiaopo.flying.sticker.BitmapStickerIcon of the StickerView library (not served by
// the registry): an icon drawn at one corner of the selected sticker that runs its event when used.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapStickerIcon {

    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int RIGHT_BOTOM = 3;

    private final Drawable drawable;
    final int position;
    StickerIconEvent iconEvent;

    /** Centre on the view, set each time the icon is drawn. */
    float x;
    float y;

    public BitmapStickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    void draw(Canvas canvas, float radius) {
        drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
        drawable.draw(canvas);
    }

    boolean isHit(float px, float py, float radius) {
        float dx = px - x, dy = py - y;
        return dx * dx + dy * dy <= radius * radius;
    }
}
