package com.selravan.kids.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Length cap for names (the watch's name, the user's, a relation). The cap counts columns: a
 * Chinese, Japanese or Korean character, a full-width form or an emoji takes two, any other
 * character one; a name has 16 columns (8 Chinese characters or 16 letters). Input that would go
 * past the cap is cut at the last character that still fits.
 */
public class MyInputFilter implements InputFilter {
    private static final int NAME_COLUMNS = 16;

    private final int maxColumns;

    public MyInputFilter() {
        this(NAME_COLUMNS);
    }

    MyInputFilter(int maxColumns) {
        this.maxColumns = maxColumns;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int room = maxColumns - columns(dest, 0, dstart) - columns(dest, dend, dest.length());
        int used = 0;
        int i = start;
        while (i < end) {
            int codePoint = Character.codePointAt(source, i);
            int width = columns(codePoint);
            if (used + width > room) {
                break;
            }
            used += width;
            i += Character.charCount(codePoint);
        }
        if (i >= end) {
            return null; // all of it fits: keep the input as it is
        }
        return source.subSequence(start, i);
    }

    private static int columns(CharSequence text, int from, int to) {
        int sum = 0;
        int i = from;
        while (i < to) {
            int codePoint = Character.codePointAt(text, i);
            sum += columns(codePoint);
            i += Character.charCount(codePoint);
        }
        return sum;
    }

    private static int columns(int codePoint) {
        boolean wide = (codePoint >= 0x1100 && codePoint <= 0x115F)   // Hangul Jamo
                || (codePoint >= 0x2E80 && codePoint <= 0xA4CF)       // CJK, kana, Yi
                || (codePoint >= 0xAC00 && codePoint <= 0xD7A3)       // Hangul syllables
                || (codePoint >= 0xF900 && codePoint <= 0xFAFF)       // CJK compatibility
                || (codePoint >= 0xFE30 && codePoint <= 0xFE4F)       // CJK compatibility forms
                || (codePoint >= 0xFF00 && codePoint <= 0xFF60)       // full-width forms
                || (codePoint >= 0xFFE0 && codePoint <= 0xFFE6)
                || codePoint >= 0x10000;                              // emoji, rare ideographs
        return wide ? 2 : 1;
    }
}
