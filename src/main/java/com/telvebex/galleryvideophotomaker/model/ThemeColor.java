package com.telvebex.galleryvideophotomaker.model;

/**
 * The app's theme: primary, accent and text colours, and whether this entry is the chosen one in
 * the settings colour list. Stored as JSON under "theme_color".
 */
public class ThemeColor {

    private int primaryColor;
    private int accentColor;
    private int textColor;
    private boolean selected;

    public ThemeColor(int primaryColor, int accentColor, int textColor, boolean selected) {
        this.primaryColor = primaryColor;
        this.accentColor = accentColor;
        this.textColor = textColor;
        this.selected = selected;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
