package com.selravan.kids.view.wheelview;

/**
 * The whole numbers from minValue to maxValue, both included. Index 0 is minValue, so for the time
 * wheels (0 to 23, 0 to 59) an index is the number itself.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /**
     * Numbers are shown with two digits at least, as on a clock: index 5 of 0..59 reads "05".
     * An index outside the range gives null.
     */
    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.format(java.util.Locale.US, "%02d", minValue + index);
    }
}
