// Stand-in for com.xiaopo.flying.sticker.TextSticker1 (a text sticker of the StickerView library as
// the editor uses it; the library is not served by the registry): draws a text with its own colour
// (or top-to-bottom gradient), font, size, letter spacing, alignment, outline, shadow and
// background, sized to fit the text.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker1 extends Sticker {

    private final Context context;
    private final float density;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private String text = "";
    private int topColor = Color.BLACK;
    private int bottomColor = Color.BLACK;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /** In sp. */
    private float maxTextSize = 20f;
    private float letterSpacing = 0f;
    private int borderColor = Color.TRANSPARENT;
    /** In dp. */
    private float strokeWidth = 0f;
    private int shadowRadius = 0;
    private int shadowDx = 0;
    private int shadowDy = 0;
    private int shadowColor = Color.TRANSPARENT;
    private Typeface typeface = Typeface.DEFAULT;
    private Drawable background;
    private int backgroundColor = Color.TRANSPARENT;

    private StaticLayout layout;
    private int padding;
    private int width;
    private int height;

    public TextSticker1(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        resizeText();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    /**
     * The text runs from the first colour at its top to the second at its bottom; two equal
     * colours give a plain colour.
     */
    public void setTextColor(int top, int bottom) {
        this.topColor = top;
        this.bottomColor = bottom;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setMaxTextSize(float sp) {
        this.maxTextSize = sp;
    }

    public void setlettesspace(float spacing) {
        this.letterSpacing = spacing;
    }

    public void setBorderTextColor(int color) {
        this.borderColor = color;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    public void setTextNeonDefault(int radius, int dx, int dy, int color) {
        this.shadowRadius = radius;
        this.shadowDx = dx;
        this.shadowDy = dy;
        this.shadowColor = color;
    }

    public void setShadowColor(int color) {
        this.shadowColor = color;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * The drawable is drawn behind the text over the whole sticker, unless the given colour is
     * fully transparent.
     */
    public void setDrawable(Drawable drawable, int color) {
        this.background = drawable;
        this.backgroundColor = color;
    }

    /**
     * Lays the text out again with the current settings and takes the size that fits it.
     */
    public void resizeText() {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxTextSize,
                context.getResources().getDisplayMetrics()));
        paint.setTypeface(typeface);
        paint.setLetterSpacing(letterSpacing);
        int textWidth = Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(text, paint)));
        layout = new StaticLayout(text, paint, textWidth, alignment, 1f, 0f, false);
        padding = (int) Math.ceil(density * (8 + shadowRadius + Math.max(Math.abs(shadowDx), Math.abs(shadowDy)) + strokeWidth));
        width = textWidth + 2 * padding;
        height = layout.getHeight() + 2 * padding;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (background != null && Color.alpha(backgroundColor) != 0) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        canvas.translate(padding, padding);
        if (strokeWidth > 0 && Color.alpha(borderColor) != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth * density);
            paint.setShader(null);
            paint.setColor(borderColor);
            paint.clearShadowLayer();
            layout.draw(canvas);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(topColor);
        paint.setShader(topColor == bottomColor ? null
                : new LinearGradient(0, 0, 0, layout.getHeight(), topColor, bottomColor, Shader.TileMode.CLAMP));
        if (shadowRadius > 0 && Color.alpha(shadowColor) != 0) {
            paint.setShadowLayer(shadowRadius * density, shadowDx * density, shadowDy * density, shadowColor);
        } else {
            paint.clearShadowLayer();
        }
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
