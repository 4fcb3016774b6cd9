package com.selravan.kids.mvp.reai;

import android.support.v7.widget.RecyclerView;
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

/**
 * Rows of the drop-down watch list on the home screen: every watch except the selected one (the
 * list's header shows that one), each with its avatar and name. Row p therefore stands for watch
 * p when p is before the selected watch and for watch p + 1 from there on, which is how the
 * screen maps a tapped row back.
 */
public class TerminalHeaderAdapter extends RecyclerView.Adapter<TerminalHeaderAdapter.HeaderHolder> {
    private final LayoutInflater inflater;
    private List<TerminalIcon> images;
    private int selectedItem;

    public TerminalHeaderAdapter(LayoutInflater inflater, List<TerminalIcon> images) {
        this.inflater = inflater;
        this.images = images != null ? images : new ArrayList<TerminalIcon>();
    }

    /**
     * Replaces the watches shown; null empties the list. The caller notifies or selects after.
     */
    public void changeImages(List<TerminalIcon> images) {
        this.images = images != null ? images : new ArrayList<TerminalIcon>();
        notifyDataSetChanged();
    }

    /**
     * The watch (index into the images) that the list leaves out.
     */
    public void setSelectedItem(int position) {
        selectedItem = position;
        notifyDataSetChanged();
    }

    @Override
    public HeaderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HeaderHolder(inflater.inflate(R.layout.item_terminal_header, parent, false));
    }

    @Override
    public void onBindViewHolder(HeaderHolder holder, int position) {
        int index = position >= selectedItem ? position + 1 : position;
        TerminalIcon icon = images.get(index);
        holder.header_iv.setImageURI(ImageUriFactory.getFileUri(icon.imagePath));
        holder.name_tv.setText(icon.terminalName);
    }

    @Override
    public int getItemCount() {
        boolean hasSelected = selectedItem >= 0 && selectedItem < images.size();
        return hasSelected ? images.size() - 1 : images.size();
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView header_iv;
        final TextView name_tv;

        HeaderHolder(View itemView) {
            super(itemView);
            header_iv = (SimpleDraweeView) itemView.findViewById(R.id.header_iv);
            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
        }
    }
}
