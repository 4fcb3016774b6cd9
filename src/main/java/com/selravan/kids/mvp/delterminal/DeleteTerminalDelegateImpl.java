/*
 * Deletes a watch terminal for the current user. setTerminals stores the terminal list and
 * fetches, for each terminal the user owns (isowner == 1), its watcher list into watcherMap keyed
 * by terminal id. doDelete then picks a path. A non-owner, or an owner whose list has at most one
 * watcher, confirms and sends the delete request. An owner with several watchers first picks a new
 * admin from a list dialog; a confirmed ownership change then chains into the delete. A successful
 * delete posts StringMessage "1" on EventBus, and onStop forwards to the shared NetworkModel that
 * carries every request here.
 */
package com.selravan.kids.mvp.delterminal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.SimpleArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.ChangeTerminalOwnerParams;
import com.selravan.kids.network.socket.request.DeleteTerminalParams;
import com.selravan.kids.network.socket.request.QueryWatcherListParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.DeleteTerminalResult;
import com.selravan.kids.network.socket.response.QueryWatcherListResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.MyCommitDialog;

import common.utils.ContactUtil;
import common.utils.DensityUtil;
import common.utils.PlatformUtil;
import common.utils.PromptUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class DeleteTerminalDelegateImpl implements DeleteTerminalDelegate {
	/**
	 * Must be set before getAllWatchers runs, since that method streams over it.
	 */
	List<TerminallistResult.Terminal> terminals;
	/**
	 * An entry exists only after a watcher query for that terminal returned code 0, so a missing
	 * key means the list is not loaded yet.
	 */
	SimpleArrayMap<String, List<QueryWatcherListResult.Data>> watcherMap;
	NetworkModel networkModel = new NetworkModel();
	BaseActivity context;

	public DeleteTerminalDelegateImpl(BaseActivity context) {
		this.context = context;
	}

	@Override
	public void setTerminals(List<TerminallistResult.Terminal> terminals) {
		this.terminals = terminals;
		this.getAllWatchers();
	}

	@Override
	public void onStop() {
		this.networkModel.onStop();
	}

	@Override
	public void getAllWatchers() {
		// Replacing the map drops stale lists, so doDelete finds no entry for a terminal until its
		// new reply arrives.
		this.watcherMap = new SimpleArrayMap<>();
		// Only owned terminals are queried, because only their delete path reads watcherMap.
		Observable.from(terminals).filter(new Func1<TerminallistResult.Terminal, Boolean>() {
			@Override
			public Boolean call(TerminallistResult.Terminal terminal) {
				return terminal.isowner == 1;
			}
		}).map(new Func1<TerminallistResult.Terminal, String>() {
			@Override
			public String call(TerminallistResult.Terminal terminal) {
				return terminal.terminalid;
			}
		}).subscribe(new Action1<String>() {
			@Override
			public void call(String terminalid) {
				getWatchers(terminalid);
			}
		});

	}

	@Override
	public void getWatchers(final String terminalid) {
		String userkey = new AppDefault().getUserkey();
		// Errors are ignored here; a missing entry is retried later from doDelete.
		this.networkModel.loadDataFromServer(new SocketRequest(new QueryWatcherListParams(userkey, terminalid), new NetworkListener<QueryWatcherListResult>() {
			@Override
			public void onError(VolleyError error) {
			}

			@Override
			public void onSuccess(QueryWatcherListResult response) {
				if (response.code == 0) {
					watcherMap.put(terminalid, response.result);
				}
			}
		}));
	}

	@Override
	public void doDelete(TerminallistResult.Terminal terminal, String terminalName, String imei) {

		// Non-owners skip the watcher check and go straight to the confirm dialog.
		if (terminal.isowner == 1) {
			List<QueryWatcherListResult.Data> watcherList = watcherMap.get(terminal.terminalid);
			if (watcherList != null) {
				// The list includes the owner, so more than one entry means someone else can take
				// over. For example, the owner plus two watchers gives size 3 and opens the
				// transfer dialog.
				if (watcherList.size() > 1) {
					showListDialog(watcherList, terminal.terminalid, imei);
				} else {
					showDeleteTerminalDialog(terminalName, terminal.terminalid);
				}
			} else {
				// No list loaded yet, so the user is asked to retry while the query is sent again;
				// a later tap can then find it.
				PromptUtil.toast(context, context.getString(R.string.try_again_later));
				getWatchers(terminal.terminalid);
			}
		} else {
			showDeleteTerminalDialog(terminalName, terminal.terminalid);
		}

	}

	private void showDeleteTerminalDialog(String terminalName, final String terminalid) {
		new MyCommitDialog(this.context, this.context.getString(R.string.delete_watch) + " ", this.context.getString(R.string.confirm_delete_watch) + " " + terminalName + "?", new CommitDialogCallBack() {
			@Override
			public void onCommit() {
				// The progress shown here is hidden in delete's callbacks, except on the success
				// path that posts the event.
				context.showProgress();
				delete(terminalid);
			}

			@Override
			public void onCancel() {

			}
		}).show();
	}

	private void delete(String terminalid) {
		AppDefault appDefault = new AppDefault();
		String userid = appDefault.getUserid();
		String userkey = appDefault.getUserkey();
		this.networkModel.loadDataFromServer(new SocketRequest(new DeleteTerminalParams(userkey, userid, terminalid), new NetworkListener<DeleteTerminalResult>() {
			@Override
			public void onError(VolleyError error) {
				context.hideProgress();
				PromptUtil.toast(context, R.string.app_no_connection);
			}

			@Override
			public void onSuccess(DeleteTerminalResult response) {
				if (response.code == 0) {

					// An ownerstatus of 2 makes the user transfer admin first, and the watchers
					// are reloaded so the next doDelete sees current lists.
					if (response.ownerstatus == 2) {
						context.hideProgress();
						PromptUtil.toast(context, context.getString(R.string.transfer_admin_before));
						getAllWatchers();
					} else {
						// Listeners on EventBus react to the removal; progress is not hidden on
						// this path.
						EventBus.getDefault().post(new StringMessage("1"));
					}
				} else {
					context.hideProgress();
				}
			}
		}));
	}

	/**
	 * Position of the owner within watcherList from the latest showListDialog call, used to map
	 * dialog positions back to that list.
	 */
	private int ownerIndex;

	private void showListDialog(final List<QueryWatcherListResult.Data> watcherList, final String terminalid, final String imei) {
		List<String> names = new ArrayList<>();

		// Builds the displayed names without the owner, using the device contact name for each
		// phone number and falling back to the raw number when no contact matches.
		for (int i = 0; i < watcherList.size(); i++) {
			QueryWatcherListResult.Data watcher = watcherList.get(i);
			if (watcher.isowner != 1) {
				String contactName = ContactUtil.getContactName(this.context, watcher.phone.phonenumber);
				if ("".equals(contactName)) {
					contactName = watcher.phone.phonenumber;
				}
				names.add(contactName);
			} else {
				ownerIndex = i;
			}
		}

		final Dialog dialog = new Dialog(context, R.style.list_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
		dialog.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Dialog width is the window width minus 30dp, leaving a margin on both sides.
		lp.width = PlatformUtil.windowWidth(context) - DensityUtil.dip2px(context, 30);
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ListView listView = (ListView) view.findViewById(R.id.dialog_listview);
		listView.setAdapter(new MyUserListAdapter(names, context));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// the owner is left out of the list, so skip over its position
				int index = position;
				// With watcherList [A, Owner, B] and ownerIndex 1, names is [A, B]. Tapping
				// position 1 gives 1 >= 1, so index becomes 2 and selects B, while position 0
				// stays 0 and selects A.
				if (position >= ownerIndex) {
					index++;
				}
				// The chosen watcher's username is passed as the new owner's phone number.
				changeOwner(watcherList.get(index).username, terminalid, imei);
			}
		});


		view.findViewById(R.id.dialog_dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		title.setText(this.context.getString(R.string.transfer_admin));

		dialog.show();
	}

	/**
	 * Confirms the transfer. On commit it sends the ownership change, and a code 0 reply chains
	 * into delete for the same terminal.
	 */
	private void changeOwner(final String phonenumber, final String terminalid, final String imei) {
		new MyCommitDialog(this.context, this.context.getString(R.string.transfer_admin), this.context.getString(R.string.confirm_transfer_admin) + " " + phonenumber + " ?", new CommitDialogCallBack() {
			@Override
			public void onCommit() {
				context.showProgress();
				AppDefault appDefault = new AppDefault();
				// The request carries the current local time formatted as "yyyy-MM-dd HH:mm:ss".
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date date = new Date(Calendar.getInstance(Locale.getDefault()).getTimeInMillis());
				String formatDate = sdf.format(date);
				ChangeTerminalOwnerParams params = new ChangeTerminalOwnerParams(
						appDefault.getUserkey(),
						appDefault.getUserid(),
						terminalid,
						imei,
						phonenumber,
						formatDate
				);

				networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<BasicResult>() {
					@Override
					public void onError(VolleyError error) {
						context.hideProgress();
						PromptUtil.toast(context, R.string.app_no_connection);
					}

					@Override
					public void onSuccess(BasicResult response) {
						if (response.code == 0) {
							// Progress stays visible across the transfer and the delete, and is
							// hidden only by delete's callbacks.
							delete(terminalid);
						} else {
							// A non-zero code ends the flow silently apart from hiding progress.
							context.hideProgress();
						}
					}
				}));
			}

			@Override
			public void onCancel() {

			}
		}).show();
	}

	/**
	 * Shows one TextView row per watcher name in the transfer dialog.
	 */
	static class MyUserListAdapter extends BaseAdapter {

		private List<String> list;
		private Context context;

		public MyUserListAdapter(List<String> list, Context context) {
			super();
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used by the click handler, which works from positions, so every row
			// returns 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView name_tv;
			// A recycled row keeps its TextView in the tag, so only new rows are inflated and
			// searched.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.change_owner_list_item, null);
				name_tv = (TextView) convertView.findViewById(R.id.dialog_listview_textview);
				convertView.setTag(name_tv);
			} else {
				name_tv = (TextView) convertView.getTag();
			}
			name_tv.setText(list.get(position));
			return convertView;
		}

	}
}
