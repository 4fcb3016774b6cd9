/*
 * Flattens the given groups into one list when constructed, then shows that list as single-choice
 * rows, each with a radio button. A tap on a row records its position in checkedPosition and
 * redraws the rows. The confirm button checks that position, dismisses the dialog and passes the
 * member at it to OnSingleChooseListener. Cancel dismisses without telling the listener.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.bean.FamilyMember;

import common.utils.DensityUtil;
import common.utils.PromptUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the admin pick one member of the family list (admin, other guardians, white-list numbers,
 * friends, in the groups' order) to remove. Confirm hands the chosen member to the listener,
 * which decides by its category what removing means; without a choice confirm only asks for one.
 */
public class DeleteFamilyDialog extends Dialog {
	/**
	 * Rows in display order; the code uses list positions directly as indexes into it.
	 */
	private final List<FamilyMember> members = new ArrayList<>();
	private final OnSingleChooseListener listener;
	/**
	 * -1 means no row has been chosen yet, which the confirm button rejects.
	 */
	private int checkedPosition = -1;
	private MemberAdapter adapter;

	public DeleteFamilyDialog(Context context, ArrayList<ArrayList<FamilyMember>> groups,
			OnSingleChooseListener listener) {
		super(context);
		this.listener = listener;
		// The rows are copied now, so a refresh of the family list while the dialog is open
		// does not change what the positions point at.
		if (groups != null) {
			// For groups [[a, b], null, [c]], members becomes [a, b, c]. Null groups are skipped,
			// and a null groups argument leaves the list empty.
			for (ArrayList<FamilyMember> group : groups) {
				if (group != null) {
					members.addAll(group);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_delete_family);
		setDialogAttributes();
		initDialogView();
	}

	private void setDialogAttributes() {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.width = dm.widthPixels - DensityUtil.dip2px(getContext(), 30);
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	private void initDialogView() {
		ListView listView = (ListView) findViewById(R.id.delete_family_lv);
		adapter = new MemberAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only one position is kept, so a new tap replaces the old choice.
				checkedPosition = position;
				// Redraw so the radio buttons follow the new checkedPosition.
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Also guards against an index past the end, though members does not change after
				// construction.
				if (checkedPosition < 0 || checkedPosition >= members.size()) {
					PromptUtil.toast(getContext(), R.string.choose_member_first);
					return;
				}
				dismiss();
				listener.onChoosed(members.get(checkedPosition));
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row layout is inflated only when no recycled row is offered, and its views are
			// looked up again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_delete_family, parent, false);
			}
			FamilyMember member = members.get(position);
			TextView name_tv = (TextView) convertView.findViewById(R.id.delete_family_name_tv);
			TextView number_tv = (TextView) convertView.findViewById(R.id.delete_family_number_tv);
			RadioButton radio = (RadioButton) convertView.findViewById(R.id.delete_family_rb);
			// The relation name comes first, then the contact name when one was found.
			StringBuilder name = new StringBuilder();
			// For phonename Dad and displayName Home, the row reads "Dad  Home". With only one of
			// them set, it shows that one alone, and with neither it is empty.
			if (!TextUtils.isEmpty(member.phonename)) {
				name.append(member.phonename);
			}
			if (!TextUtils.isEmpty(member.displayName)) {
				if (name.length() > 0) {
					name.append("  ");
				}
				name.append(member.displayName);
			}
			name_tv.setText(name);
			number_tv.setText(member.phonenumber);
			// Set on every call, because a recycled row may still show the check of the row it
			// last held.
			radio.setChecked(position == checkedPosition);
			return convertView;
		}
	}

	/**
	 * Receives the chosen member once per confirm; the dialog has already been dismissed by then.
	 */
	public interface OnSingleChooseListener {
		void onChoosed(FamilyMember member);
	}
}
