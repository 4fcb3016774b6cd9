/*
 * Builds the relation list once, from the device code given to the constructor, and shows it as
 * text cells: the selected cell is filled and the others are outlined. selected starts at 0, and
 * setSelectedOne moves it and redraws the grid, so getSelectedOne always has an answer.
 */
package com.selravan.kids.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selravan.kids.config.userdefault.AppDefault;

/**
 * Grid of the relations a user can have to a new watch's wearer, one of them selected (the first
 * at the start). The choices depend on the kind of device the code belongs to: an elder's watch,
 * a pet's tracker or a child's watch.
 */
public class SetRelationAdapter extends BaseAdapter {

    /**
     * One choice; its name is also the text of its cell.
     */
    public static class Relation {
        public final String name;

        Relation(String name) {
            this.name = name;
        }
    }

    private static final String[] CHILD_RELATIONS = {"Dad", "Mom", "Grandpa", "Grandma", "Uncle", "Aunt",
            "Brother", "Sister", "Guardian"};
    private static final String[] OLD_MAN_RELATIONS = {"Son", "Daughter", "Grandson", "Granddaughter",
            "Son-in-law", "Daughter-in-law", "Spouse", "Relative", "Caregiver"};
    private static final String[] PET_RELATIONS = {"Owner", "Dad", "Mom", "Brother", "Sister", "Friend"};

    private final Context context;
    private final Relation[] relations;
    /**
     * Index into relations. It stays in range because it starts at 0 and setSelectedOne rejects
     * any out-of-range position.
     */
    private int selected;

    public SetRelationAdapter(Context context, String imei) {
        this.context = context;
        String[] names;
        // The elder check comes first, as in FillWatchInfoPresenter.
        if (AppDefault.isOldManCid(imei)) {
            names = OLD_MAN_RELATIONS;
        } else if (AppDefault.isPetCid(imei)) {
            names = PET_RELATIONS;
        } else {
            names = CHILD_RELATIONS;
        }
        // Relations keep the order of the names, which is the order of the cells.
        relations = new Relation[names.length];
        for (int i = 0; i < names.length; i++) {
            relations[i] = new Relation(names[i]);
        }
    }

    public Relation getSelectedOne() {
        return relations[selected];
    }

    /**
     * Selects the relation at position; a position outside the grid is ignored.
     */
    public void setSelectedOne(int position) {
        // With the nine child relations, 8 selects Guardian, while 9 or -1 leaves the selection as
        // it was.
        if (position >= 0 && position < relations.length) {
            selected = position;
            // Redraws all cells, so the previously selected one returns to the outlined look.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return relations.length;
    }

    @Override
    public Relation getItem(int position) {
        return relations[position];
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, since the relations never change after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell;
        float density = context.getResources().getDisplayMetrics().density;
        // Only a TextView from an earlier call is reused; any other view gets a fresh cell.
        if (convertView instanceof TextView) {
            cell = (TextView) convertView;
        } else {
            cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(15);
            cell.setMinHeight((int) (40 * density));
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        boolean isSelected = position == selected;
        // A new background is built on each call, because a reused cell may change between
        // selected and not.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(20 * density);
        // The stroke is at least one pixel: at a density of 0.75, (int) 0.75 is 0, which is raised
        // to 1.
        background.setStroke(Math.max(1, (int) density), 0xFF1565C0);
        background.setColor(isSelected ? 0xFF1565C0 : Color.WHITE);
        cell.setBackground(background);
        cell.setTextColor(isSelected ? Color.WHITE : 0xFF333333);
        cell.setText(relations[position].name);
        return cell;
    }
}
