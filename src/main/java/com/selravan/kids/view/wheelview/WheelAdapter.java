package com.selravan.kids.view.wheelview;

/**
 * Items of a wheel: how many there are and the text shown for each index.
 */
public interface WheelAdapter {

    int getItemsCount();

    /**
     * Text of the item at index, 0 to getItemsCount() - 1.
     */
    String getItem(int index);
}
