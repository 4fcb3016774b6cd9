/*
 * A vertical overlay, invisible at start, that holds a header, a RecyclerView of terminals and top
 * and bottom indicators inflated from one layout. show slides the content down into view, or up
 * and out if it is already visible. hide also runs when a tap reaches the overlay itself; it
 * notifies the hide listener, clears the visible flag and makes the TextView passed to show
 * visible again. setItemCount sizes the list to at most three rows, and old and child swap the
 * header and list backgrounds.
 */
package com.selravan.kids.mvp.reai;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.view.RecyclerItemClickListener;

import common.utils.DensityUtil;
import common.utils.MyLogger;

public class TerminalListView extends LinearLayout {
    private int padding;

    private View bottomIndicator;

    private RecyclerView recyclerView;
    /**
     * True while the list is shown; show uses it to choose between sliding in and sliding out.
     */
    boolean isvisiable = false;
    private LinearLayoutManager linearLayoutManager;
    private View contentView;
    private int itemHeight;
    private View topIndicator;
    private int itemCount;
    private TextView tv;
    private View middle_rl;
    private int dp300;
    private TextView selected_terminal_name_tv;

    public TerminalListView(Context context) {
        this(context, null);
    }

    public TerminalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TerminalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setVisibility(INVISIBLE);
        setPadding(0, 0, 0, 0);
        // Rows are taken as 70 dp tall. setItemCount sizes the list from this value, and the
        // scroll listener uses it for the last row's bottom.
        itemHeight = DensityUtil.dip2px(context, 70);
        padding = DensityUtil.dip2px(context, 16);
        // Holds 300 dp in pixels. It is the reference distance for the slide
        // duration.
        dp300 = DensityUtil.dip2px(context, 300);
        contentView = View.inflate(context, R.layout.reai_terminallist, null);
        // The content column is as wide as one row is tall, 70 dp, with a 20 dp left margin.
        LayoutParams layoutParams = new LayoutParams(itemHeight, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DensityUtil.dip2px(context, 20);
        addView(contentView, layoutParams);


        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        // topIndicator is assigned further down in init; scroll callbacks only arrive later, once
        // it is set.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                View child = recyclerView.getChildAt(0);
                // A list left with no rows (its data emptied) has nothing to mark.
                if (child == null) {
                    return;
                }
                // When the first visible row's top is above the list's top, rows are scrolled out
                // above, so the top indicator shows.
                if (child.getY() < 0) {
                    topIndicator.setVisibility(VISIBLE);
                } else {
                    topIndicator.setVisibility(INVISIBLE);
                }
                View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                float last_terminal_item_bottom = lastChild.getY() + itemHeight;
                if (last_terminal_item_bottom > recyclerView.getHeight()) {
                }

            }

        });
        topIndicator = contentView.findViewById(R.id.top_indicator);
        bottomIndicator = contentView.findViewById(R.id.bottom_indicator);
        selected_terminal_name_tv = (TextView) contentView.findViewById(R.id.selected_terminal_name_tv);
        middle_rl = contentView.findViewById(R.id.middle_rl);


        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }


    public void show(TextView tv) {
        this.tv = tv;
        // When the overlay is already visible, this call slides it out instead, so show works as a
        // toggle. It never hides the passed TextView itself.
        if (isvisiable) {
            float h = contentView.getHeight();
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationY", 0f, -h);
            // Takes 1200 ms per 300 dp of content height: 600 px of content with 300 dp = 900 px
            // lasts 800 ms. Content not yet laid out has height 0 and animates in 0 ms.
            animator.setDuration((long) (h / dp300 * 1200)).start();
            setVisibility(View.INVISIBLE);
            isvisiable = false;
        } else {
            float h = contentView.getHeight();
            // Starts one full height above its place, so the content slides down into view.
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationY", -h, 0);
            animator.setDuration((long) (h / dp300 * 1200)).start();
            setVisibility(View.VISIBLE);
            isvisiable = true;
        }


    }

    public void hide() {
        MyLogger.kLog().i("=======================================隐藏列表");
        // The listener runs before the flag and the visibility change.
        if (hideListener != null) {
            hideListener.hide();
        }
        isvisiable = false;
        setVisibility(View.INVISIBLE);
        if (tv != null) {
            tv.setVisibility(VISIBLE);
        }
    }

    public void setOnAddTerminalListener(OnClickListener listener) {

    }

    public void setAdapter(TerminalHeaderAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setOnItemClickListener(RecyclerItemClickListener.OnItemClickListener listener) {
        // Each call adds another touch listener rather than replacing the earlier one.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, listener));
    }


    TerminalListHideListener hideListener;

    public void setItemCount(int itemCount) {
        // Keeps one fewer than the count passed in, and the list height becomes min(itemCount, 3)
        // rows of 70 dp plus 16 dp. Example: 5 gives 4 and a height of 3 x 70 + 16 = 226 dp; 1
        // gives 0, a 16 dp list and middle_rl gone.
        this.itemCount = itemCount - 1;


        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        layoutParams.height = itemHeight * (this.itemCount > 3 ? 3 : this.itemCount) + padding;
        // The list height changes here, so the top indicator stays hidden until the next scroll
        // shows it again.
        topIndicator.setVisibility(INVISIBLE);
        recyclerView.setLayoutParams(layoutParams);
        middle_rl.setVisibility(this.itemCount == 0 ? GONE : VISIBLE);
    }

    public void old() {
        // Sets one pair of header and list backgrounds; child() sets the other pair.
        selected_terminal_name_tv.setBackgroundResource(R.drawable.reai_terminallist_top_old);
        recyclerView.setBackgroundResource(R.drawable.bg_reai_terminallist_old);

    }

    public void child() {
        selected_terminal_name_tv.setBackgroundResource(R.drawable.reai_terminallist_top);
        recyclerView.setBackgroundResource(R.drawable.bg_reai_terminallist);

    }

    public interface TerminalListHideListener {
        public void hide();
    }

    public void setTerminalListHideListener(TerminalListHideListener listener) {
        hideListener = listener;
    }
}
