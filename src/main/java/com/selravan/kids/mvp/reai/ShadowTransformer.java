/*
 * Keeps the selected header card drawn at 1.4 times its size and the other cards at normal size,
 * and blends both scales while the pager is dragged between pages. It registers itself as the
 * pager's page-change listener and as the adapter's click listener, and reads live page views
 * through getViewAt. It reports selection changes and taps on the selected card to one
 * SelectedTerminalChangeListener, while taps on another card scroll the pager to it.
 */
package com.selravan.kids.mvp.reai;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer,HeaderAdapter.ItemClickListener {
    int bgId = 0;
    private HeaderAdapter adapter;
    private ViewPager viewPager;
    private float mLastOffset;
    /**
     * The last selected position, which stays 0 until the first onPageSelected.
     */
    int currentPosition;

    /**
     * Time of the last selection; onItemClick ignores taps on other cards within one second of it.
     */
    private long lastAnimationTime;

    public ShadowTransformer(ViewPager viewPager, HeaderAdapter adapter){
        this.adapter = adapter;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        adapter.setItemClickListener(this);
    }



    private void setupShadowView() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Direction comes from comparing with the previous offset, so the first callback after
        // construction counts as going right.
        boolean goingLeft = mLastOffset > positionOffset;
        int realCurrentPosition ;
        int nextPosition ;
        float realOffset ;
        // Example: position 2, offset 0.3 moving right gives current 2, next 3 and realOffset 0.3,
        // so card 2 scales to 1.28 and card 3 to 1.12. Moving left with offset 0.7 gives current
        // 3, next 2 and the same realOffset of 0.3.
        if (goingLeft) {
            realCurrentPosition = position + 1;
            nextPosition = position;
            realOffset = 1 - positionOffset;
        } else {
            realCurrentPosition = position;
            nextPosition = position + 1;
            realOffset = positionOffset;
        }
        // At the last page there is no next card. Returning here also leaves mLastOffset
        // unchanged.
        if (nextPosition > adapter.getCount() - 1
                || realCurrentPosition > adapter.getCount() - 1) {
            return;
        }
        View currentCard = adapter.getViewAt(realCurrentPosition);

        if (currentCard != null) {

            currentCard.setScaleX( (float)(1.0+0.4*(1-realOffset)));
            currentCard.setScaleY( (float)(1.0+0.4*(1-realOffset)));
        }

        View nextCard = adapter.getViewAt(nextPosition);

        // We might be scrolling fast enough so that the next (or previous) card
        // was already destroyed or a card from a random position is now in
        // the next/previous position.
        if (nextCard != null) {

            nextCard.setScaleX( (float)(1.0+0.4*realOffset));
            nextCard.setScaleY( (float)(1.0+0.4*realOffset));
        }

        mLastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
        // currentPosition still holds the old selection here, so the old card is reset before the
        // field is updated.
        View preSelectedItem = adapter.getViewAt(currentPosition);
        if (preSelectedItem != null) {
            preSelectedItem.setScaleX(1.0f);
            preSelectedItem.setScaleY(1.0f);
        }

        View selectedItem = adapter.getViewAt(position);
        if (selectedItem != null) {
            selectedItem.setScaleX(1.4f);
            selectedItem.setScaleY(1.4f);
        }
        lastAnimationTime = System.currentTimeMillis();
        currentPosition = position;
        if(listener!=null){
            listener.onChange(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    public void resetHeaderView(int position){
    }

    @Override
    public void transformPage(View page, float position) {
    }


    private void animationLeft(){
    }
    private void animationRight(){

    }

    private SelectedTerminalChangeListener listener;

    @Override
    public void onItemClick(int position) {

        if(currentPosition ==position){
            if(listener!=null){
                listener.onClick(position);
            }
        }else{
            long curTime = System.currentTimeMillis();
            long time = curTime-lastAnimationTime;
            // Example: a last selection at 10,000 ms and a tap at 10,800 ms gives 800, so the tap
            // is ignored.
            if(time>1000) {
                viewPager.setCurrentItem(position, true);
            }
        }

    }

    @Override
    public void onItemLongClick(int position) {
        // Long presses on a card that is not selected do nothing.
        if(currentPosition ==position){
            if(listener!=null){
                listener.onLongClick(position);
            }
        }
    }

    public void setListener(SelectedTerminalChangeListener listener) {
        this.listener = listener;
    }

    public void old(){
    }

    public void child(){
    }

    public interface SelectedTerminalChangeListener{
        public void onChange(int position);
        public void onClick(int position);
        public void onLongClick(int position);

    }
}
