package com.selravan.kids.view;

/**
 * Cap for a safe zone's name outside Chinese locales (there the name dialog allows 4 characters):
 * 12 columns, counted as MyInputFilter counts them, so 12 letters or 6 Chinese characters.
 */
public class FenceNameMyInputFilter extends MyInputFilter {
    private static final int FENCE_NAME_COLUMNS = 12;

    public FenceNameMyInputFilter() {
        super(FENCE_NAME_COLUMNS);
    }
}
