/*
 * Text styling shared by tags: font name, alignment, bold and italic flags, and outline and fill
 * colors and sizes. createTypeface turns the two style flags and the font name into an Android
 * Typeface.
 */
package com.belrazo.binder.ui.annotation.model;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

public class TextTagData {
    public String   fontName;
    public String   textAlign;

    public boolean  isFontBold;
    public boolean  isFontItalic;

    /**
     * The outline defaults to white with width 5, and fontColor stays null until set.
     */
    public Integer  outlineColor = Color.WHITE;
    public float    outlineWidth = 5f;

    public Integer  fontColor;
    public float    fontSize;

    /**
     * Both flags set gives BOLD_ITALIC; one flag gives BOLD or ITALIC alone; neither gives NORMAL.
     */
    public Typeface createTypeface() {
        int style = Typeface.NORMAL;
        if (isFontBold && isFontItalic) {
            style = Typeface.BOLD_ITALIC;
        } else if (isFontBold) {
            style = Typeface.BOLD;
        } else if (isFontItalic) {
            style = Typeface.ITALIC;
        }

        Typeface tf;
        // A null or empty name falls back to the default typeface with the same style.
        if (!TextUtils.isEmpty(fontName)) {
            tf = Typeface.create(fontName, style);
        } else {
            tf = Typeface.create(Typeface.DEFAULT, style);
        }
        return tf;
    }

    @Override
    public String toString() {
        return "TextTagData{" +
                "mFontName='" + fontName  + '\'' +
                ", mAlign='" + textAlign  + '\'' +
                ", mIsFontBold=" + isFontBold +
                ", mIsFontItalic=" + isFontItalic +
                ", mOutlineColor=" + outlineColor +
                ", mFontColor=" + fontColor +
                ", mFontSize=" + fontSize +
                '}';
    }
}
