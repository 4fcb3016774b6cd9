/*
 * Fills a fixed grid of eight pet-type cells. ICONS and NAMES are parallel arrays indexed by
 * position, which is also the pet type. The single int selected is compared with each position on
 * bind to highlight one cell; a tap stores the new position, rebinds every cell and then tells the
 * listener. Icons are decoded from assets on first bind and cached per adapter.
 */
package com.selravan.kids.mvp.fillwatchinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Grid cells of the eight pet types, in pettype order: dog, cat, pig, alpaca, rabbit, bird,
 * article, other. Each cell shows the type's default avatar (from assets) and name; a tap marks
 * the cell as chosen and reports its position, which is the pet type. Type 0 starts chosen.
 */
public class SelectPetTypeRecycleViewAdapter extends RecyclerView.Adapter<SelectPetTypeRecycleViewAdapter.PetHolder> {
    /**
     * The same files that AppDefault's pet icon paths name, as shipped in assets.
     */
    private static final String[] ICONS = {"default_icon_dog.png", "default_icon_cat.png", "default_icon_pig.png",
            "default_icon_alpaca.png", "default_icon_rabbit.png", "default_icon_bird.png",
            "default_icon_articlei.png", "default_icon_normal.png"};
    /**
     * Must match ICONS in length and order: the count comes from ICONS, while bind indexes both
     * arrays by position.
     */
    private static final int[] NAMES = {R.string.pet_name_dog, R.string.pet_name_cat, R.string.pet_name_pig,
            R.string.pet_name_alpaca, R.string.pet_name_rabbit, R.string.pet_name_bird,
            R.string.pet_name_article, R.string.pet_name_normal};

    private final Context context;
    /**
     * A slot stays null until its cell is first bound; a failed decode leaves it null and is
     * retried on the next bind.
     */
    private final Bitmap[] icons = new Bitmap[ICONS.length];
    /**
     * Defaults to 0, so the first type is highlighted until told otherwise.
     */
    private int selected;
    private OnImageViewClickListenr listener;

    public SelectPetTypeRecycleViewAdapter(Context context) {
        this.context = context;
    }

    public void setImageClickListener(OnImageViewClickListenr listener) {
        this.listener = listener;
    }

    /**
     * Marks a pet type as chosen; a value outside 0 to 7 marks none.
     */
    public void setSelected(int petType) {
        // No range check: setSelected(8) equals no position, so every cell draws unchosen.
        selected = petType;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public PetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_pet_type, parent, false);
        return new PetHolder(view);
    }

    @Override
    public void onBindViewHolder(PetHolder holder, int position) {
        holder.pet_type_iv.setImageBitmap(getIcon(position));
        holder.pet_type_name_tv.setText(NAMES[position]);
        boolean chosen = position == selected;
        // ARGB values: alpha 0x33 gives a tint at about 20 percent opacity, and the else branch
        // clears the colour a recycled cell may still carry.
        holder.itemView.setBackgroundColor(chosen ? 0x3300A0E9 : 0x00000000);
        // Chosen icon at full opacity, the others at 60 percent; both branches are set because
        // holders are reused.
        holder.pet_type_iv.setAlpha(chosen ? 1f : 0.6f);
    }

    @Override
    public int getItemCount() {
        return ICONS.length;
    }

    private Bitmap getIcon(int position) {
        // For example, the first bind of position 1 opens default_icon_cat.png and stores its
        // bitmap; later binds reuse it.
        if (icons[position] == null) {
            InputStream in = null;
            try {
                in = context.getAssets().open(ICONS[position]);
                // decodeStream returns null for data it cannot decode; that null is cached and
                // retried like an IO failure.
                icons[position] = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return icons[position];
    }

    class PetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView pet_type_iv;
        final TextView pet_type_name_tv;

        PetHolder(View itemView) {
            super(itemView);
            pet_type_iv = (ImageView) itemView.findViewById(R.id.pet_type_iv);
            pet_type_name_tv = (TextView) itemView.findViewById(R.id.pet_type_name_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes while the holder is being removed or the data has just changed;
            // such a tap is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            selected = position;
            notifyDataSetChanged();
            if (listener != null) {
                listener.clickEvent(position);
            }
        }
    }

    public interface OnImageViewClickListenr {
        void clickEvent(int iPosition);
    }
}
