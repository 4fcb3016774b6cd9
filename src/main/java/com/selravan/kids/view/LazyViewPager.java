/*
 * The scroll position is the pager's own scrollX. Page n is laid out n page widths from the left,
 * so showing page n means scrolling to n times the page width. A drag moves scrollX directly in
 * onTouchEvent, and a release or cancel hands over to scrollToPage, which starts the Scroller.
 * computeScroll steps the Scroller each frame until it ends, then returns the state to idle. Each
 * of these steps, and onMeasure, calls populate, which compares the pages now in view with items
 * and has the adapter add or remove pages. curItem, scrollState and items are shared by all of
 * them.
 */
package com.selravan.kids.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * A pager like ViewPager that builds pages lazily: at rest only the current page exists; while
 * the user drags or the pager settles, the pages that come into view are added, and once it rests
 * again the others are removed. Pages come from a support PagerAdapter (instantiateItem adds the
 * view to this container, destroyItem removes it). A drag past half a page, or a fling, moves to
 * the neighbouring page; page changes are reported through the pager's own OnPageChangeListener.
 */
public class LazyViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        /**
         * position is the page at the left edge, positionOffset how far (0 to 1) the next one has
         * come in, positionOffsetPixels the same in px.
         */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * Called as soon as a move toward a page other than curItem starts, not when it ends.
         */
        void onPageSelected(int position);

        /**
         * state is one of the SCROLL_STATE constants; only changes are reported.
         */
        void onPageScrollStateChanged(int state);
    }

    /**
     * Idle means at rest on curItem, dragging means the finger moves the pages, and settling means
     * the Scroller animates them to a page.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Upper bound in ms on any settle, however far it travels.
     */
    private static final int MAX_SETTLE_DURATION = 600;
    /**
     * Smallest drag in dp that can count as a fling; the constructor converts it to px.
     */
    private static final int MIN_FLING_DISTANCE_DP = 25;

    private PagerAdapter adapter;
    /** Adapter objects of the pages that exist, by position. */
    private final SparseArray<Object> items = new SparseArray<>();
    /**
     * The selected page. At rest, scrollX equals curItem times the page width; during a drag it
     * stays at the page the drag began on.
     */
    private int curItem;
    private OnPageChangeListener onPageChangeListener;
    private int scrollState = SCROLL_STATE_IDLE;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int minFlingDistance;
    private float downX;
    private float downY;
    /**
     * The finger x that the scroll last followed. downX and downY hold where the touch went down.
     */
    private float lastX;
    private boolean beingDragged;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Existing pages may no longer match the data, so all are dropped and rebuilt by
            // populate on the next measure.
            destroyAllItems();
            if (adapter != null) {
                // With no pages, min gives -1 and max lifts it back to 0.
                curItem = Math.max(0, Math.min(curItem, adapter.getCount() - 1));
            }
            scrollTo(curItem * pageWidth(), 0);
            requestLayout();
        }
    };

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        minFlingDistance = (int) (MIN_FLING_DISTANCE_DP * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            destroyAllItems();
        }
        this.adapter = adapter;
        curItem = 0;
        scroller.forceFinished(true);
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void destroyAllItems() {
        if (adapter == null || items.size() == 0) {
            return;
        }
        // destroyItem calls sit between startUpdate and finishUpdate, as PagerAdapter expects.
        adapter.startUpdate(this);
        for (int i = 0; i < items.size(); i++) {
            adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
        }
        items.clear();
        adapter.finishUpdate(this);
    }

    /**
     * Adds the pages now in view (the current one at rest) and removes the rest.
     */
    private void populate() {
        int count = count();
        if (adapter == null) {
            return;
        }
        int first = curItem;
        int last = curItem;
        int width = pageWidth();
        // At rest only curItem is kept. Otherwise the range widens to every page overlapping the
        // window: with width 1000 and scrollX 1500 this gives 1500/1000 = 1 and (1500+999)/1000 =
        // 2, so pages 1 and 2; at exactly 1000 both give 1.
        if (width > 0 && scrollState != SCROLL_STATE_IDLE) {
            int scrollX = getScrollX();
            first = Math.min(first, scrollX / width);
            last = Math.max(last, (scrollX + width - 1) / width);
        }
        first = Math.max(0, first);
        last = Math.min(count - 1, last);

        boolean changed = false;
        // Walks backwards so removeAt does not shift entries still to be checked.
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (position < first || position > last) {
                if (!changed) {
                    adapter.startUpdate(this);
                    changed = true;
                }
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        for (int position = first; position <= last; position++) {
            if (items.get(position) == null) {
                if (!changed) {
                    adapter.startUpdate(this);
                    changed = true;
                }
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        // The adapter is only called when a page was added or removed.
        if (changed) {
            Object current = items.get(curItem);
            if (current != null) {
                adapter.setPrimaryItem(this, curItem, current);
            }
            adapter.finishUpdate(this);
        }
    }

    /**
     * Linear search; returns -1 for a child the adapter does not own, which onLayout then skips.
     */
    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.valueAt(i))) {
                return items.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        // Pages must exist before they are measured. Each page then gets exactly the content area.
        populate();
        int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(widthSpec, heightSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width change moves every page's offset, so any settle is dropped and the scroll snaps
        // to curItem's new place.
        if (w != oldw) {
            scroller.forceFinished(true);
            scrollTo(curItem * pageWidth(), 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position < 0 || child.getVisibility() == GONE) {
                continue;
            }
            // Page n sits n widths right of the padding, and scrollX picks which page shows.
            int left = getPaddingLeft() + position * width;
            child.layout(left, getPaddingTop(), left + width, getPaddingTop() + height);
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private void pageScrolled(int scrollX) {
        int width = pageWidth();
        if (width <= 0 || onPageChangeListener == null) {
            return;
        }
        // Splits scrollX into a page and an offset: width 1000 and scrollX 1250 give page 1, 250
        // px and 0.25.
        int position = scrollX / width;
        int offsetPixels = scrollX - position * width;
        onPageChangeListener.onPageScrolled(position, (float) offsetPixels / width, offsetPixels);
    }

    private void scrollToPage(int item, int velocity) {
        int count = count();
        if (count == 0) {
            return;
        }
        // Clamps out-of-range targets, such as page+1 past the last page.
        item = Math.max(0, Math.min(count - 1, item));
        boolean selected = item != curItem;
        curItem = item;
        int dx = item * pageWidth() - getScrollX();
        // Already in place: go idle and trim to the one page without animating.
        if (dx == 0) {
            setScrollState(SCROLL_STATE_IDLE);
            populate();
        } else {
            int width = Math.max(1, pageWidth());
            // 200 ms plus 200 ms per page width travelled, so half of a 1000 px page gives 300 ms.
            // A fling can cut this to four times the time the distance takes at its speed: 500 px
            // at 2000 px/s gives 1000 ms, so 300 ms stands. The 600 ms cap applies last.
            int duration = (int) ((1 + Math.abs((float) dx) / width) * 200);
            if (velocity != 0) {
                duration = Math.min(duration, 4 * Math.round(1000 * Math.abs((float) dx) / Math.abs(velocity)));
            }
            scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(duration, MAX_SETTLE_DURATION));
            setScrollState(SCROLL_STATE_SETTLING);
            // Settling widens the window in populate, so the pages along the way exist before the
            // first frame.
            populate();
            postInvalidateOnAnimation();
        }
        if (selected && onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(item);
        }
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame moves, reports, updates the pages and asks for the
        // next frame. The first call after it ends, still settling, goes idle, and populate drops
        // every page but curItem.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            pageScrolled(scroller.getCurrX());
            populate();
            postInvalidateOnAnimation();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
            populate();
        }
    }

    /**
     * Where the drag counts from: the finger had to pass the touch slop first, and what it moved
     * beyond that moves the pages.
     */
    private float dragStartX(float x) {
        // With a touch down at 100, a slop of 16 and the finger now at 130, this gives 116. The
        // pages move 14 px, not 30, so they don't jump when the drag begins.
        return x > downX ? downX + touchSlop : downX - touchSlop;
    }

    private void startDrag() {
        beingDragged = true;
        setScrollState(SCROLL_STATE_DRAGGING);
        if (getParent() != null) {
            // Keeps a scrolling parent from taking the gesture once the pager drags.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (count() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // A touch during a settle stops the pages where they are and starts a drag at
                // once, with no slop.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    startDrag();
                } else {
                    beingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    // Only moves past the slop that are mostly horizontal are taken; the pages or
                    // the parent keep vertical ones.
                    if (dx > touchSlop && dx > dy) {
                        startDrag();
                        lastX = dragStartX(ev.getX());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (count() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Reached when no child consumed the touch. Here any horizontal move past the slop
                // starts a drag, whatever the vertical move.
                if (!beingDragged && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag();
                    lastX = dragStartX(ev.getX());
                }
                if (beingDragged) {
                    int max = (count() - 1) * pageWidth();
                    // Moving the finger left raises scrollX. The target is kept between the first
                    // and last page.
                    int target = Math.round(getScrollX() + lastX - ev.getX());
                    target = Math.max(0, Math.min(max, target));
                    lastX = ev.getX();
                    scrollTo(target, 0);
                    pageScrolled(target);
                    populate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) velocityTracker.getXVelocity();
                    int width = Math.max(1, pageWidth());
                    int page = getScrollX() / width;
                    float fraction = (float) (getScrollX() - page * width) / width;
                    int target;
                    // A fling needs both speed and at least minFlingDistance travelled since the
                    // touch went down. A rightward fling (positive velocity) goes to the left
                    // page, any other fling to the right page. Otherwise the nearer page wins:
                    // scrollX 1600 on 1000 px pages gives page 1 and fraction 0.6, so the target
                    // is page 2.
                    if (Math.abs(velocity) > minFlingVelocity && Math.abs(ev.getX() - downX) > minFlingDistance) {
                        target = velocity > 0 ? page : page + 1;
                    } else {
                        target = fraction > 0.5f ? page + 1 : page;
                    }
                    beingDragged = false;
                    scrollToPage(target, velocity);
                }
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // A cancelled drag returns to the page it began on.
                    scrollToPage(curItem, 0);
                }
                releaseVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
