/*
 * Supplies one pager page per TerminalIcon, showing its image loaded from a file URI, and records
 * each live page view in a position-indexed slot list that getViewAt exposes so the page listener
 * can scale it. setData swaps the list, resets the slots to nulls of the new size and, with
 * getItemPosition, makes the pager rebuild every page. Taps and long presses on a page go through
 * a per-page Listener to onItemClick or onItemLongClick, which forward to the registered
 * ItemClickListener, if any.
 */
package com.selravan.kids.mvp.reai;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.bean.TerminalIcon;
import com.selravan.kids.config.ImageUriFactory;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class HeaderAdapter extends PagerAdapter {
    private List<TerminalIcon>data;
    /**
     * One slot per data item: a slot holds the page view while that page exists and null
     * otherwise.
     */
    private List<View>mViews;
    /**
     * Only the first page ever built starts enlarged to 1.4 times. setData does not reset this
     * flag, so pages built after a data change start at normal size unless the page listener
     * scales them.
     */
    private boolean firstItemPending =true;
    public HeaderAdapter(List<TerminalIcon> data) {
        this.data = data;
        mViews = new ArrayList<>();
        if(data !=null) {
            for(int i=0;i<data.size();i++){
                mViews.add(null);
            }
        }
    }
    public void setData(List<TerminalIcon> data) {
        this.data = data;
        mViews = new ArrayList<>();
        if(data !=null) {
            for(int i=0;i<data.size();i++){
                mViews.add(null);
            }
        }
        notifyDataSetChanged();
    }

    public View getViewAt(int position){
        // Returns null for a slot not yet built or already destroyed, and for a position at or
        // past the slot count.
        return position < mViews.size()? mViews.get(position):null;
    }



    /**
     * Every page is rebuilt after setData, so the pages shown take the new data and their slots.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return data == null?0:data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.terminal_header, container,false);
        SimpleDraweeView header_iv = (SimpleDraweeView) view.findViewById(R.id.header_iv);
        TextView nameTv = (TextView) view.findViewById(R.id.name_tv);

        TerminalIcon terminalIcon = data.get(position);
        header_iv.setImageURI(ImageUriFactory.getFileUri(terminalIcon.imagePath));
        if(firstItemPending == true){
            firstItemPending = false;

            view.setScaleX(1.4f);
            view.setScaleY(1.4f);
        }

        // The listener keeps the position it was built for; setData rebuilds all pages, so these
        // positions stay current.
        Listener listener = new Listener(position);
        view.setOnClickListener(listener);
        view.setOnLongClickListener(listener);
        view.setTag(header_iv);
        // Fills the slot so the page listener can scale this page. The constructor or setData
        // sizes the slot list to match getCount.
        mViews.set(position,view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // After setData the slot list can be shorter than the old position (or empty), so clearing
        // the slot is skipped then to avoid an index error.
        if(position < mViews.size()){
            mViews.set(position, null);
        }
    }
   /**
    * Single listener slot: a later setItemClickListener replaces the earlier one, and with none
    * set, clicks do nothing.
    */
   private ItemClickListener itemClickListener;

    public void onItemClick(int position){
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }
    public void onItemLongClick(int position){
        if (itemClickListener != null) {
            itemClickListener.onItemLongClick(position);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    class Listener implements View.OnClickListener,View.OnLongClickListener {
        int position;

        public Listener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            onItemClick(position);
        }

        @Override
        public boolean onLongClick(View v) {
            onItemLongClick(position);
            // Returning true consumes the long press, so Android does not also fire onClick for
            // it.
            return true;
        }
    }
    public interface ItemClickListener{
        public void onItemClick(int position);
        public void onItemLongClick(int position);
    }


}
