/*
 * Shows and edits the people linked to one terminal: its owner, the other watchers, a white list
 * of phone numbers and, when the terminal's shake setting is 1, a friend list. The screen first
 * draws from cached terminal, config and user-terminal info. initData then sends the watcher and
 * white-list queries, and onQueryDone calls processData once both have answered. processData
 * groups the members into the rows that MyAdapter draws, and friend replies are merged in
 * whichever order they arrive. Add, edit, delete, kick and owner-transfer actions are socket
 * requests that reload through initData on success, except deleting the terminal, which closes the
 * screen. Owner-only actions check terminal.isowner == 1.
 */
package com.selravan.kids.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.bean.FamilyMember;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.BasicParams;
import com.selravan.kids.network.socket.request.ChangeTerminalOwnerParams;
import com.selravan.kids.network.socket.request.DeleteFriendParams;
import com.selravan.kids.network.socket.request.DeleteTerminalParams;
import com.selravan.kids.network.socket.request.DeleteWhiteListParams;
import com.selravan.kids.network.socket.request.KickTermimalUserParams;
import com.selravan.kids.network.socket.request.QueryFriendParams;
import com.selravan.kids.network.socket.request.QueryWatcherListParams;
import com.selravan.kids.network.socket.request.QueryWhiteListParams;
import com.selravan.kids.network.socket.request.SaveWhiteListParams;
import com.selravan.kids.network.socket.request.TerminalListParams;
import com.selravan.kids.network.socket.request.UpdateConfirmStateParams;
import com.selravan.kids.network.socket.request.UpdateFriendParams;
import com.selravan.kids.network.socket.request.UpdateUserTerminalInfo2Params;
import com.selravan.kids.network.socket.request.UpdateWhiteListParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.QueryFriendResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.QueryWatcherListResult;
import com.selravan.kids.network.socket.response.QueryWhiteListResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.FamilyListItem;
import com.selravan.kids.view.PullRefreshListView;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.DeleteFamilyDialog;
import com.selravan.kids.view.dialog.EditDialogCallBack;
import com.selravan.kids.view.dialog.MyCommitDialog;
import com.selravan.kids.view.dialog.MyEditDialog;
import com.selravan.kids.view.dialog.MyEditDialog2;
import com.selravan.kids.view.dialog.MyMultiDialog;
import com.tbruyelle.rxpermissions.RxPermissions;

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

import rx.functions.Action1;

/**
 * Handles its own clicks: the back arrow, the add and delete buttons and, in finishIntent mode,
 * the right title button all go through onClick.
 */
public class FamilyActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Cached user-terminal info read in onCreate. Its name prefixes every member label, and its
     * relation is rewritten and saved when the current user edits their own entry in updateInfo.
     */
    private QueryUserTerminalInfoResult.Data info;
    private String terminalName;
    /**
     * Display groups in a fixed order: owner, other watchers, white list, friends. processData
     * leaves out empty groups. Each inner list becomes one adapter row, drawn as a whole by
     * FamilyListItem.
     */
    private ArrayList<ArrayList<FamilyMember>> listItems = new ArrayList<>();
    private PullRefreshListView family_listview;
    private String userkey;
    private String userid;
    private TerminallistResult.Terminal terminal;
    private TerminalDefault terminalDefault;
    private TerminalConfigResult.Data config;
    private View add_btn, delete_btn;
    private TextView family_count_tv;
    private NetworkModel networkModel;
    /**
     * Results of the last successful white-list query. A failed query leaves the previous value in
     * place, so this is null only until the first success, and processData stops while it is null.
     */
    private List<QueryWhiteListResult.Data> whiteList;
    /**
     * Results of the last successful watcher query, with the same null rule as whiteList. The
     * transfer dialog and the owner-delete checks index into it directly.
     */
    private List<QueryWatcherListResult.Data> watcherList;
    private MyAdapter myAdapter;
    private MyEditDialog2 editDialog;
    /**
     * Text placed between the terminal name and a non-empty relation in getFamilyMemberName.
     */
    private String possessive;
    private String default_relation;
    private String username;
    private InputMethodManager inputMethodManager;
    /**
     * Number of watcher and white-list replies still outstanding. initData sets it to 2, and each
     * reply, success or error, lowers it through onQueryDone. The friend query is not counted.
     */
    private int pendingQueries;
    /**
     * When true, a successful owner transfer is followed by delete() instead of a reload.
     * showListDialog sets it, and changeOwner clears it on every outcome, including cancel.
     */
    private boolean deleteTerminal;
    private UserTerminalDefault userTerminalDefault;
    /**
     * Lets onResume skip reloading config on the first resume, because onCreate has just read it.
     */
    private boolean first = true;
    /**
     * Read once from config.wechat == 1 in onCreate and passed to every FamilyListItem row.
     */
    private boolean chatEnable;
    CheckBox sms_setting_cb;
    TextView bottom_tv;
    /**
     * Non-null when the caller started this screen with a "finishIntent" extra. That mode changes
     * the title bar, blocks back navigation and posts a message on destroy.
     */
    private String finishIntent;
    /**
     * Friend rows built by processFriends that arrived before processData ran. processData appends
     * them and clears this field, so the same rows are not added twice.
     */
    private ArrayList<FamilyMember> friends;
    /**
     * Position of the owner inside watcherList, set by getNonOwnerNames. The transfer dialog uses
     * it to map a tapped row back to a watcherList index.
     */
    private int ownerIndex;
    private AppDefault appDefault;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);
        // Asks for READ_CONTACTS up front. The outcome is not used here, because findContactName
        // checks the permission on every lookup.
        checkPermission();
        appDefault = new AppDefault();
        userkey = appDefault.getUserkey();
        userid = appDefault.getUserid();
        terminal = getTerminal();
        // Config and info come from local storage keyed by the terminal ids, so the screen can
        // draw before any reply. config must be loaded before initView, which reads confirmstate.
        terminalDefault = new TerminalDefault(terminal.terminalid);
        config = terminalDefault.getConfig();
        userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
        info = userTerminalDefault.getInfo();
        terminalName = info.name;
        default_relation = getString(R.string.default_relation);
        possessive = getString(R.string.de);
        username = appDefault.getUsername();
        appDefault.getCountry();
        username = username;
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Decided once here, so a wechat change made elsewhere is not reflected until the screen
        // is recreated.
        chatEnable = config.wechat==1;
        networkModel = new NetworkModel();
        AppDefault appDefault = new AppDefault();
        // Pet mode only changes the title text. The rest of the screen behaves the same.
        if(appDefault.isPetMode()){
            setupTitleIcon(info, terminal.terminalid, terminal.userterminalid, getString(R.string.main_pet_btn_contacts));
        }else{
            setupTitleIcon(info, terminal.terminalid, terminal.userterminalid, getString(R.string.family_title));
        }
        finishIntent = getIntent().getStringExtra("finishIntent");
        // In finishIntent mode the back arrow is blanked with a transparent image, the title is
        // hidden, and the right button becomes a white "complete" button whose click finishes the
        // screen through onClick.
        if(finishIntent != null) {
            ((ImageView)findViewById(R.id.title_back_iv)).setImageResource(R.color.transparent);
            Button title_bar_right_iv = (Button) findViewById(R.id.title_bar_right_iv);
            findViewById(R.id.title_bar_title_tv).setVisibility(View.GONE);
            title_bar_right_iv.setVisibility(View.VISIBLE);
            int attrs[] = new int[] { R.attr.bg_save_btn };
            obtainStyledAttributes(attrs);
            title_bar_right_iv.setBackgroundResource(R.drawable.title_next_btn_bg);
            title_bar_right_iv.setText(getString(R.string.button_complite));
            title_bar_right_iv.setTextColor(Color.WHITE);
            title_bar_right_iv.setTextSize(17);
            title_bar_right_iv.setOnClickListener(this);
        }
        // initView must run before initData, because processData writes into family_count_tv,
        // add_btn, delete_btn and the adapter that initView creates.
        initView();
        initData();
        // Runs in parallel with initData's queries. It only corrects terminal.isowner and does not
        // touch the list.
        syncIsowner();
    }

    /**
     * The result is not used here. findContactName checks the permission again on every lookup.
     */
    private void checkPermission() {
        // Below Android M, permissions are granted at install time, so there is nothing to
        // request.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(this)
                    .request(Manifest.permission.READ_CONTACTS)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {

                        }
                    });
        }
    }


    @Override
    protected void onDestroy() {
        // Posts a StringMessage only when the screen was opened in finishIntent mode.
        if(finishIntent != null)
            EventBus.getDefault().post(new StringMessage("21"));
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes re-read config from storage so changes made on other screens are used by
        // the switch and add checks. The checkbox set up in initView is not redrawn here.
        if (!first) {
            config = terminalDefault.getConfig();
        }
        first = false;
    }

    /**
     * Fetches this user's terminal list and compares the isowner flag of the matching terminal
     * with the local one. On a mismatch, saveIsowner updates it and posts a message. Replies with
     * a non-zero code and network errors change nothing.
     */
    private void syncIsowner() {
        SocketRequest request = new SocketRequest(new TerminalListParams(userkey, userid), new NetworkListener<TerminallistResult>() {
            @Override
            public void onSuccess(TerminallistResult response) {
                if (response.code == 0) {
                    List<TerminallistResult.Terminal> result = response.result;
                    for (TerminallistResult.Terminal serverTerminal : result) {
                        if (serverTerminal.terminalid.equals(terminal.terminalid)) {
                            // Only a real difference triggers the event. An equal flag leaves
                            // everything untouched, and the break stops at the first entry with
                            // the same terminalid.
                            if (serverTerminal.isowner != terminal.isowner) {
                                saveIsowner(serverTerminal.isowner);
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
        networkModel.loadDataFromServer(request);
    }

    /**
     * Updates the shared terminal object in memory, which every owner check on this screen reads,
     * and posts a StringMessage carrying the terminal id.
     */
    private void saveIsowner(int isowner) {
        terminal.isowner = isowner;
        EventBus.getDefault().post(new StringMessage("9", terminal.terminalid));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes the stop to the network model, which issued every request on this screen.
        networkModel.onStop();
    }

    private void initView() {
        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        add_btn = findViewById(R.id.add_family_btn);
        add_btn.setOnClickListener(this);
        delete_btn = findViewById(R.id.delete_family_btn);
        delete_btn.setOnClickListener(this);

        family_listview = (PullRefreshListView) findViewById(R.id.family_listview);
        // A pull reloads both the member lists and the owner flag. isUserRefresh makes initData
        // skip the full-screen progress and makes processData end the pull animation.
        family_listview.setCanRefresh(true);
        family_listview.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onRefresh() {
                isUserRefresh = true;
                initData();
                syncIsowner();
            }

            @Override
            public void onLoadMore() {

            }
        });
        myAdapter = new MyAdapter();
        family_listview.setAdapter(myAdapter);

        family_count_tv = (TextView) findViewById(R.id.family_count_tv);
        sms_setting_cb = (CheckBox) findViewById(R.id.sms_setting_cb);
        family_bottom_ll = findViewById(R.id.family_bottom_ll);
        bottom_tv = (TextView) findViewById(R.id.bottom_tv);
        // The initial state comes from cached config: with confirmstate 1 the box is checked and
        // the bottom bar is shown, and any other value unchecks it and makes the bar invisible.
        if (config.confirmstate == 1) {
            sms_setting_cb.setChecked(true);
            family_bottom_ll.setVisibility(View.VISIBLE);
            bottom_tv.setText(getString(R.string.family_allow_guard));
        } else {
            sms_setting_cb.setChecked(false);
            family_bottom_ll.setVisibility(View.INVISIBLE);
            bottom_tv.setText(getString(R.string.family_deny_guard));
        }
        // The listener is attached only after the initial setChecked, so drawing the stored state
        // does not send an update request.
        sms_setting_cb.setOnCheckedChangeListener(confirmSwitchListener);
    }
    View family_bottom_ll;
    private boolean isUserRefresh;

    private CompoundButton.OnCheckedChangeListener confirmSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // revert the toggle until the server confirms the change
            sms_setting_cb.setChecked(!isChecked);
            // A non-owner only gets a toast, and the box stays at the value it was reverted to.
            if (terminal.isowner != 1) {
                PromptUtil.toast(getApplicationContext(), getString(R.string.only_admin_can_opreate));
            } else {
                showProgress();
                AppDefault appDefault = new AppDefault();
                // Sends the state the user asked for, where checked is 1 and unchecked is 0. The
                // box itself changes only when the reply succeeds.
                networkModel.loadDataFromServer(new SocketRequest(new UpdateConfirmStateParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, isChecked ? 1 : 0), new NetworkListener<BasicResult>() {
                    @Override
                    public void onSuccess(BasicResult response) {
                        hideProgress();
                        if (response.code == 0) {
                            // The listener is detached while the box is set from code, so the
                            // change does not start another request.
                            sms_setting_cb.setOnCheckedChangeListener(null);

                            // The new state is the flip of the cached confirmstate, not isChecked.
                            // For example, with confirmstate 0 a success checks the box, shows the
                            // bar and stores 1. A non-zero code leaves the box reverted without a
                            // message.
                            if (config.confirmstate == 0) {
                                sms_setting_cb.setChecked(true);
                                family_bottom_ll.setVisibility(View.VISIBLE);
                                bottom_tv.setText(getString(R.string.family_allow_guard));
                                saveConfig(1);
                            } else {
                                sms_setting_cb.setChecked(false);
                                family_bottom_ll.setVisibility(View.INVISIBLE);
                                bottom_tv.setText(getString(R.string.family_deny_guard));
                                saveConfig(0);
                            }
                            sms_setting_cb.setOnCheckedChangeListener(confirmSwitchListener);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                    }
                }));
            }
        }
    };

    /**
     * Changes the shared config in memory and saves it, so onResume and other screens that read
     * TerminalDefault see the new confirmstate.
     */
    private void saveConfig(int confirmstate) {
        config.confirmstate = confirmstate;
        terminalDefault.setConfig(config);
    }

    /**
     * Starts a full reload of the member lists. Every successful add, edit, delete, kick or
     * transfer calls this, and so do pull-to-refresh and the grant of the contacts permission.
     */
    private void initData() {
        // A pull-to-refresh already shows its own indicator, so the full-screen progress is
        // skipped. onQueryDone still calls hideProgress.
        if(!isUserRefresh)
        showProgress();
        // Must be reset before the requests are sent, so the two replies count down from 2 to 0
        // and processData runs exactly once for this reload.
        pendingQueries = 2;

        // Friends are queried only when the shake setting is 1. The reply is handled in
        // processFriends, and errors are ignored, so a failure simply leaves the friend group out.
        if(config.shake == 1){
            SocketRequest request = new SocketRequest(new QueryFriendParams(userid,userkey,terminal.terminalid,config.imei), new NetworkListener<QueryFriendResult>() {
                @Override
                public void onSuccess(QueryFriendResult response) {
                    if(response.code==0){
                        processFriends(response.result);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                }
            });
            networkModel.loadDataFromServer(request);
        }

        // An error still counts down through onQueryDone, so a failed query cannot stop the list
        // from being rebuilt. It only keeps the previous or null watcherList.
        SocketRequest request = new SocketRequest(new QueryWatcherListParams(userkey,terminal.terminalid), new NetworkListener<QueryWatcherListResult>() {
            @Override
            public void onError(VolleyError error) {
                onQueryDone();
            }

            @Override
            public void onSuccess(QueryWatcherListResult response) {
                if (response.code == 0)
                    watcherList = response.result;
                onQueryDone();
            }
        });
        networkModel.loadDataFromServer(request);
        SocketRequest request2 = new SocketRequest(new QueryWhiteListParams(userkey, terminal.terminalid), new NetworkListener<QueryWhiteListResult>() {
            @Override
            public void onError(VolleyError error) {
                onQueryDone();
            }

            @Override
            public void onSuccess(QueryWhiteListResult response) {
                // Only a zero code replaces the cached list. Any other code keeps the old white
                // list.
                if (response.code == 0)
                    whiteList = response.result;
                onQueryDone();
            }
        });
        networkModel.loadDataFromServer(request2);
    }


        /**
         * Called by both the watcher and the white-list callbacks. The one that brings the count
         * to 0 rebuilds the list and hides the progress, whichever of them answers last.
         */
        private void onQueryDone() {
        pendingQueries--;
        if (pendingQueries == 0) {
            processData();
            hideProgress();
        }
    }

    /**
     * Turns watcherList and whiteList, plus any parked friends, into the grouped listItems,
     * updates the remaining-slot counter and the add and delete buttons, and redraws the adapter.
     */
    private void processData() {
            String dateStr = getString(R.string.refresh_time) +
                    new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            // Runs before the null check, so a failed reload still ends the pull animation and
            // records the attempt time.
            if(isUserRefresh){
                isUserRefresh = false;
                family_listview.onRefreshComplete(dateStr);
            }else{
                family_listview.setRefreshTime(dateStr);
            }
        // Null means that query has never succeeded since the screen opened. The old listItems and
        // counter stay on screen.
        if (whiteList == null || watcherList == null) {
            PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
            return;
        }
        listItems.clear();
        ArrayList<FamilyMember> adminList = new ArrayList<>();
        ArrayList<FamilyMember> deputyAdminList = new ArrayList<>();
        ArrayList<FamilyMember> othersList = null;
        // Watchers with isowner 1 go to the owner group with category 1, and all others go to
        // category 2. These category numbers drive the delete dialog and the long-press menus.
        for (int i = 0; i < watcherList.size(); i++) {
            FamilyMember item = new FamilyMember();
            QueryWatcherListResult.Data watcher = watcherList.get(i);
            item.relation = watcher.phone.phonename;
            item.phonename = getFamilyMemberName(item.relation);
            item.phonenumber = watcher.phone.phonenumber;
            item.username = watcher.username;
            item.areacode = watcher.areacode;
            // The entry counts as the current user when its username ends with the stored
            // username. Such rows show the "me" string instead of a contact lookup.
            if (item.username.endsWith(username)) {
                item.displayName = getString(R.string.me);
            } else {
                item.displayName = findContactName(item.phonenumber);
            }
            if (watcher.isowner == 1) {
                item.category = 1;
                adminList.add(item);
            } else {
                item.category = 2;
                deputyAdminList.add(item);
            }
        }

        // The white-list group exists only when there is at least one entry, and its rows carry
        // category 3 and the phoneid needed for edit and delete.
        if (whiteList.size() > 0)
            othersList = new ArrayList<>();
        for (int i = 0; i < whiteList.size(); i++) {
            FamilyMember item = new FamilyMember();
            QueryWhiteListResult.Data white = whiteList.get(i);
            item.relation = white.phone.phonename;
            item.phonename = getFamilyMemberName(item.relation);
            item.phonenumber = white.phone.phonenumber;
            item.phoneid = white.phoneid;
            item.username = white.username;
            item.displayName = findContactName(item.phonenumber);
            item.category = 3;
            othersList.add(item);
        }

        // 30 slots are shared by watchers and white-list entries. For example, 3 watchers and 5
        // numbers leave 22. 31 entries would give -1, which is clamped to 0 and hides the add
        // button.
        int left = 30 - watcherList.size() - whiteList.size();
        if (left < 0) {
            left = 0;
        }
        family_count_tv.setText(left + "");
        if (left <= 0) {
            add_btn.setVisibility(View.INVISIBLE);
        } else {
            add_btn.setVisibility(View.VISIBLE);
        }
        // The delete button is shown after any successful load, whether or not any deletable rows
        // exist.
        delete_btn.setVisibility(View.VISIBLE);

        if (adminList.size() > 0) {
            listItems.add(adminList);
        }
        if (deputyAdminList.size() > 0) {
            listItems.add(deputyAdminList);
        }
        if (othersList != null && othersList.size() > 0)
            listItems.add(othersList);
        // Friends that arrived before this pass are appended as the last group and cleared from
        // the field. Friends arriving later are added by processFriends instead.
        if(friends != null && friends.size() > 0){
            listItems.add(friends);
            friends = null;
        }



        myAdapter.notifyDataSetChanged();
    }

    /**
     * Builds category 4 rows from the friend reply and shows the remaining friend slots. Where the
     * rows end up depends on whether processData has already run for this reload.
     */
    private void processFriends(QueryFriendResult.Result result) {
        // An empty or missing friend list changes nothing, so the friend counter keeps whatever it
        // showed before.
        if(result.friends != null && !result.friends.isEmpty()){
            friends = new ArrayList<>();
            for (QueryFriendResult.Friend item : result.friends) {
                FamilyMember family = new FamilyMember();
                family.category = 4;
                family.phoneid = item.friendid;
                family.relation = item.relation;
                family.phonename = getFamilyMemberName(item.relation);
                family.phonenumber = item.phonenumber;
                family.displayName = findContactName(family.phonenumber);
                friends.add(family);
            }
            TextView friend_count_prefix = (TextView) findViewById(R.id.friend_count_prefix);
            TextView friend_count_tv = (TextView) findViewById(R.id.friend_count_tv);
            TextView friend_count_suffix = (TextView) findViewById(R.id.friend_count_suffix);
            friend_count_prefix.setText(",");
            // Friend slots are capped at 10. For example, 4 friends show 6.
            friend_count_tv.setText(String.valueOf(10 - friends.size()));
            friend_count_suffix.setText(getString(R.string.family_friends));
            // A count of 0 means processData has already built the list, so the friends are
            // appended directly. Otherwise they wait in the friends field for processData.
            if(pendingQueries == 0) {
                listItems.add(friends);
                friends = null;
                myAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In finishIntent mode back does nothing, so the only way out is the complete button on
        // the right of the title bar.
        if(finishIntent == null)
            finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_iv:
                if(finishIntent == null)
                    finish();

                break;

            case R.id.add_family_btn:
                // Adding requires confirmstate 1. With 0, the owner is told to turn the switch on
                // and others are told the owner turned it off, and no dialog opens.
                if (config.confirmstate == 0) {
                    if (terminal.isowner == 1) {
                        PromptUtil.toast(getApplicationContext(), R.string.open_switch);
                    } else {
                        PromptUtil.toast(getApplicationContext(), R.string.admin_turn_off_switch);
                    }
                    break;
                }
                // Kept in a field so onActivityResult can put a number picked from the contacts
                // into this dialog while it is showing.
                editDialog = new MyEditDialog2(FamilyActivity.this, new MyEditDialog2.EditDialogCallBack2() {
                    @Override
                    public void inputOver(final String relation, String name, final String phonenumber) {
                        // The number must not already be on the white list or belong to a watcher.
                        // A match gets a toast and no request is sent.
                        if (checkDuplicate(phonenumber) == -1) {
                            showProgress();
                            BasicParams request = new SaveWhiteListParams(userkey, userid, terminal.terminalid, phonenumber, relation);
                            networkModel.loadDataFromServer(new SocketRequest(request, new NetworkListener<BasicResult>() {
                                @Override
                                public void onError(VolleyError error) {
                                    hideProgress();
                                    PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                                }

                                @Override
                                public void onSuccess(BasicResult response) {
                                    hideProgress();

                                    if (response.code == 0) {
                                        // After a successful add, a StringMessage is posted before
                                        // the list reloads.
                                        EventBus.getDefault().post(new StringMessage("11"));
                                        initData();
                                    } else {
                                        PromptUtil.toast(getApplicationContext(), R.string.add_failed);
                                    }
                                }
                            }));
                        } else {
                            PromptUtil.toast(getApplicationContext(), R.string.phonenumber_exists);
                        }
                    }

                }, inputMethodManager, terminalName, getString(R.string.add_member),"");
                editDialog.show();
                break;

            case R.id.delete_family_btn:
                // Only the owner gets the member picker. A non-owner's delete button leads
                // straight to the terminal delete confirmation.
                if (terminal.isowner == 1) {

                    new DeleteFamilyDialog(this, listItems, new DeleteFamilyDialog.OnSingleChooseListener() {
                        @Override
                        public void onChoosed(FamilyMember member) {
                            // The category set in processData or processFriends decides the
                            // removal. 1 is the owner, 2 kicks a watcher, 3 removes a white-list
                            // number by phoneid, and 4 removes a friend by its friendid stored in
                            // phoneid.
                            switch (member.category) {
                                case 1:
                                    // With other watchers present, the owner must first pick a new
                                    // owner, and the terminal is deleted after the transfer. A
                                    // sole watcher goes straight to the delete confirmation.
                                    if (watcherList.size() > 1) {
                                        showListDialog();
                                        return;
                                    }
                                    showDeleteTerminalDialog();
                                    break;

                                case 2:
                                    kickUser(member.username);
                                    break;

                                case 3:
                                    BasicParams request = new DeleteWhiteListParams(userkey, userid, terminal.terminalid, member.phoneid);
                                    deleteWhite(request);
                                    break;
                                case 4:
                                    deleteWhite(new DeleteFriendParams(userid,userkey,terminal.terminalid,config==null?"imei":config.imei,member.phoneid));
                                    break;
                            }
                        }
                    }).show();
                    return;
                }
                showDeleteTerminalDialog();
                break;

            case R.id.title_bar_right_iv:
                finish();
                break;
        }
    }


    /**
     * Builds the action menu for a long-pressed member. The owner gets a menu per category, and
     * any other user can act only on their own entry.
     */
    public void onLongClick(final FamilyMember member){
        // The dialog title falls back to the phone number when no contact name was found, because
        // findContactName returns "" in that case.
        final String title = TextUtils.isEmpty(member.displayName) ? member.phonenumber : member.displayName;
        if (terminal.isowner == 1) {
            switch (member.category) {
                case 1:
                    MyMultiDialog dialog1 = new MyMultiDialog(FamilyActivity.this,
                            title, new MyMultiDialog.MultiDialogCallBack() {
                        @Override
                        public void onClick1() {
                            MyEditDialog2 dialog = new MyEditDialog2(FamilyActivity.this, new MyEditDialog2.EditDialogCallBack2() {
                                @Override
                                public void inputOver(String relation, String name, String phonenumber) {
                                    // In the owner's own row, the update is sent under the current
                                    // username, with the entry's existing areacode.
                                    UpdateUserTerminalInfo2Params updateRequest = new UpdateUserTerminalInfo2Params(userkey, terminal.terminalid, username, relation, phonenumber, member.areacode);
                                    updateInfo(updateRequest);
                                }
                            }, inputMethodManager, terminalName, title,member.username);
                            dialog.show();
                            dialog.setContent(member.relation, member.phonenumber);
                        }

                        @Override
                        public void onClick2() {
                            // Deleting the owner's row follows the same rule as the delete button:
                            // transfer first if others watch, otherwise confirm deleting the
                            // terminal.
                            if (watcherList.size() > 1) {
                                showListDialog();
                                return;
                            }
                            showDeleteTerminalDialog();
                        }

                        @Override
                        public void onClick3() {

                        }
                    }, 2);
                    dialog1.setBtnName(getResources().getString(R.string.edit), getResources().getString(R.string.delete), null);
                    dialog1.show();

                    break;
                case 2:
                    MyMultiDialog dialog2 = new MyMultiDialog(FamilyActivity.this,
                            title, new MyMultiDialog.MultiDialogCallBack() {
                        @Override
                        public void onClick1() {
                            // Starts a plain transfer. deleteTerminal stays false here, so success
                            // reloads the list instead of deleting.
                            changeOwner(member.username);
                        }

                        @Override
                        public void onClick2() {
                            MyEditDialog2 dialog = new MyEditDialog2(FamilyActivity.this, new MyEditDialog2.EditDialogCallBack2() {
                                @Override
                                public void inputOver(String relation, String name, String phonenumber) {
                                    // Editing another watcher sends that watcher's username, so
                                    // updateInfo's own-entry check does not touch the cached info.
                                    UpdateUserTerminalInfo2Params updateRequest = new UpdateUserTerminalInfo2Params(userkey, terminal.terminalid, member.username ,relation, phonenumber, member.areacode);
                                    updateInfo(updateRequest);
                                }
                            }, inputMethodManager, terminalName, title,member.username);
                            dialog.show();
                            dialog.setContent(member.relation, member.phonenumber);
                        }

                        @Override
                        public void onClick3() {
                            kickUser(member.username);
                        }
                    }, 3);
                    dialog2.setBtnName(getResources().getString(R.string.transfer_admin), getResources().getString(R.string.edit), getResources().getString(R.string.delete));
                    dialog2.show();

                    break;
                case 3:
                    MyMultiDialog dialog3 = new MyMultiDialog(FamilyActivity.this,
                            title, new MyMultiDialog.MultiDialogCallBack() {
                        @Override
                        public void onClick1() {
                            // Assigned to the editDialog field, like the add dialog, so a contact
                            // picked through onActivityResult fills this editor too.
                            editDialog = new MyEditDialog2(FamilyActivity.this, new MyEditDialog2.EditDialogCallBack2() {
                                @Override
                                public void inputOver(String relation, String name, String phonenumber) {
                                    UpdateWhiteListParams updateWhiteListParams = new UpdateWhiteListParams(
                                            userkey, userid, terminal.terminalid, phonenumber, relation, member.phoneid);
                                    updateWhite(updateWhiteListParams);
                                }

                            }, inputMethodManager, terminalName, title, "");
                            editDialog.show();
                            editDialog.setContent(member.relation, member.phonenumber);
                        }

                        @Override
                        public void onClick2() {
                            BasicParams request = new DeleteWhiteListParams(userkey, userid, terminal.terminalid, member.phoneid);
                            deleteWhite(request);
                        }

                        @Override
                        public void onClick3() {

                        }
                    }, 2);
                    dialog3.setBtnName(getResources().getString(R.string.edit), getResources().getString(R.string.delete), null);
                    dialog3.show();

                    break;
                case 4:
                    MyMultiDialog dialog4 = new MyMultiDialog(FamilyActivity.this, title, new MyMultiDialog.MultiDialogCallBack(){
                        @Override
                        public void onClick1() {
                            new MyEditDialog(FamilyActivity.this, title, terminalName, new EditDialogCallBack() {
                                @Override
                                public void inputOver(String relation) {
                                    // Friend edits change only the relation, sent with the friend
                                    // id stored in phoneid. updateWhite handles any BasicParams,
                                    // so the same reload-on-success path serves friends.
                                    UpdateFriendParams updateFriendParams = new UpdateFriendParams(userid,userkey,terminal.terminalid,config==null?"imei":config.imei,member.phoneid,relation);
                                    updateWhite(updateFriendParams);
                                }
                            },member.relation).show();
                        }

                        @Override
                        public void onClick2() {
                            DeleteFriendParams deleteFriendParams = new DeleteFriendParams(userid,userkey,terminal.terminalid,config==null?"imei":config.imei,member.phoneid);
                            deleteWhite(deleteFriendParams);
                        }

                        @Override
                        public void onClick3() {

                        }
                    },2);
                    dialog4.setBtnName(getResources().getString(R.string.edit), getResources().getString(R.string.delete), null);
                    dialog4.show();
                    break;
            }
        } else {
            MyMultiDialog dialog5 = new MyMultiDialog(FamilyActivity.this, title, new MyMultiDialog.MultiDialogCallBack() {
                @Override
                public void onClick1() {
                    // A non-owner can edit or delete only the row whose username ends with their
                    // own. Deleting it removes the whole terminal through the confirmation dialog.
                    if (member.username.endsWith(username)) {
                        MyEditDialog2 dialog = new MyEditDialog2(FamilyActivity.this, new MyEditDialog2.EditDialogCallBack2() {
                            @Override
                            public void inputOver(String relation, String name, String phonenumber) {
                                UpdateUserTerminalInfo2Params updateRequest = new UpdateUserTerminalInfo2Params(userkey, terminal.terminalid, username, relation, phonenumber, member.areacode);
                                updateInfo(updateRequest);
                            }
                        }, inputMethodManager, terminalName, title, member.username);
                        dialog.show();
                        dialog.setContent(member.relation, member.phonenumber);
                    } else {
                        PromptUtil.toast(getApplicationContext(), R.string.only_admin_can_edit);
                    }
                }

                @Override
                public void onClick2() {
                    if (member.username.endsWith(username)) {
                        showDeleteTerminalDialog();
                    } else {
                        PromptUtil.toast(getApplicationContext(), R.string.only_admin_can_delete);
                    }
                }

                @Override
                public void onClick3() {

                }
            }, 2);
            dialog5.setBtnName(getResources().getString(R.string.edit), getResources().getString(R.string.delete), null);
            dialog5.show();
        }
    }

    /**
     * Sends any removal request built on BasicParams, including white-list and friend deletions,
     * and reloads on a zero code. Other codes and network errors only give a toast.
     */
    private void deleteWhite(BasicParams request) {
        showProgress();
        networkModel.loadDataFromServer(new SocketRequest(request, new NetworkListener<BasicResult>() {
            @Override
            public void onError(VolleyError error) {
                hideProgress();
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
            }

            @Override
            public void onSuccess(BasicResult response) {
                hideProgress();

                if (response.code == 0) {
                    initData();
                } else {
                    PromptUtil.toast(getApplicationContext(), R.string.delete_failed);
                }
            }
        }));
    }

    /**
     * Same flow as deleteWhite but for edits, with a "modify failed" toast on a non-zero code.
     */
    private void updateWhite(BasicParams request) {
        showProgress();
        networkModel.loadDataFromServer(new SocketRequest(request, new NetworkListener<BasicResult>() {
            @Override
            public void onError(VolleyError error) {
                hideProgress();
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
            }

            @Override
            public void onSuccess(BasicResult response) {
                hideProgress();

                if (response.code == 0) {
                    initData();
                } else {
                    PromptUtil.toast(getApplicationContext(), R.string.modify_failed);
                }
            }
        }));
    }

    /**
     * Sends a watcher-info update. On success, if the edited username is the current user's, the
     * cached relation is replaced and saved before reloading.
     */
    private void updateInfo(final UpdateUserTerminalInfo2Params request) {
        showProgress();
        networkModel.loadDataFromServer(new SocketRequest(request, new NetworkListener<BasicResult>() {
            @Override
            public void onError(VolleyError error) {
                hideProgress();
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
            }

            @Override
            public void onSuccess(BasicResult response) {
                hideProgress();

                if (response.code == 0) {
                    if (request.username.endsWith(username)) {
                        info.relation = request.relation;
                        userTerminalDefault.setInfo(info);
                    }
                    initData();
                } else {
                    PromptUtil.toast(getApplicationContext(), R.string.modify_failed);
                }
            }
        }));
    }

    /**
     * Asks before deleting the terminal. The progress shown on commit is hidden by delete() when
     * its request ends. Cancel does nothing.
     */
    private void showDeleteTerminalDialog() {
        new MyCommitDialog(FamilyActivity.this, getString(R.string.delete_watch) + " ", getString(R.string.confirm_delete_watch) + " " + terminalName + "?", new CommitDialogCallBack() {
            @Override
            public void onCommit() {
                showProgress();
                delete();
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * The progress indicator is hidden on every reply. Only a zero code posts a StringMessage and
     * closes the screen, and a non-zero code gives no message.
     */
    private void delete() {
        networkModel.loadDataFromServer(new SocketRequest(new DeleteTerminalParams(userkey, userid, terminal.terminalid), new NetworkListener<BasicResult>() {
            @Override
            public void onError(VolleyError error) {
                hideProgress();
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
            }

            @Override
            public void onSuccess(BasicResult response) {
                hideProgress();
                if (response.code == 0) {
                    EventBus.getDefault().post(new StringMessage("1"));
                    finish();
                }
            }
        }));
    }

    /**
     * One row per group in listItems, so getCount is the number of non-empty groups, from 0 to 4.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new FamilyListItem is built on every call and convertView is not reused, so each
            // redraw rebuilds the rows from the current listItems.
            return new FamilyListItem(FamilyActivity.this, listItems.get(position),chatEnable);
        }
    }

    /**
     * Removes a watcher from the terminal. The request carries the current time formatted as
     * year-month-day hours:minutes:seconds in the default locale. Success posts a StringMessage
     * and reloads.
     */
    private void kickUser(String memberUsername) {
        showProgress();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(Calendar.getInstance(Locale.getDefault()).getTimeInMillis());
        String time = formatter.format(curDate);
        final KickTermimalUserParams kickTermimalUserParams = new KickTermimalUserParams(memberUsername, userkey, userid, terminal.terminalid,time);
        networkModel.loadDataFromServer(new SocketRequest(kickTermimalUserParams, new NetworkListener<BasicResult>() {
            @Override
            public void onError(VolleyError error) {
                hideProgress();
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
            }

            @Override
            public void onSuccess(BasicResult response) {
                hideProgress();
                if (response.code == 0) {
                    EventBus.getDefault().post(new StringMessage("11"));
                    initData();
                } else {
                    PromptUtil.toast(getApplicationContext(), R.string.delete_failed);
                }
            }
        }));
    }

    private void showListDialog() {
        // getNonOwnerNames must run before any row is tapped, because it sets ownerIndex. For
        // example, with watcherList [A, Owner, C] the dialog shows [A, C] and ownerIndex is 1.
        // Tapping row 1 maps to index 2 (C), and tapping row 0 stays at index 0 (A).
        final List<String> nameList = getNonOwnerNames();

        // The picker is a custom dialog sized to the window width minus 30dp, with a transparent
        // background so the layout's own shape shows.
        final Dialog dialog = new Dialog(this, R.style.list_dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = PlatformUtil.windowWidth(this)
                - DensityUtil.dip2px(this, 30);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ListView listview = (ListView) view.findViewById(R.id.dialog_listview);
        listview.setAdapter(new MyUserListAdapter(nameList, FamilyActivity.this));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // the owner is left out of the list, so shift past its index
                if (position >= ownerIndex) {
                    position++;
                }
                // Arms the follow-up in changeOwner: once this transfer succeeds, the terminal is
                // deleted from this account instead of the list being reloaded. The flag is
                // cleared again after either outcome or a cancel, so a later transfer started
                // from a long-press never deletes the terminal.
                deleteTerminal = true;
                changeOwner(watcherList.get(position).username);
            }
        });
        view.findViewById(R.id.dialog_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(getString(R.string.transfer_admin));
        dialog.show();
    }

    /**
     * Lists display names for every watcher except the owner, in watcherList order. As a side
     * effect it records the owner's position in ownerIndex.
     */
    private List<String> getNonOwnerNames() {
        List<String> nameList = new ArrayList<>();
        for (int i = 0; i < watcherList.size(); i++) {
            QueryWatcherListResult.Data queryWatcherListResult = watcherList.get(i);
            if (queryWatcherListResult.isowner != 1) {
                String contactName = findContactName(queryWatcherListResult.phone.phonenumber);
                // An empty name means no contact was found or the permission is missing, so the
                // phone number is shown instead.
                if("".equals(contactName)){
                    contactName = queryWatcherListResult.phone.phonenumber;
                }
                nameList.add(contactName);
            } else {
                // With several owner rows, the last one wins. With none, ownerIndex keeps its
                // earlier value.
                ownerIndex = i;
            }
        }
        return nameList;
    }

    /**
     * Confirms and sends an owner transfer to memberUsername. Depending on deleteTerminal, success
     * is followed by deleting the terminal or by a reload as a non-owner.
     */
    private void changeOwner(final String memberUsername) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(Calendar.getInstance(Locale.getDefault()).getTimeInMillis());
        // The timestamp is taken when the dialog is built, so the request carries the moment the
        // dialog opened, not the moment of confirmation.
        final String time = formatter.format(curDate);
        new MyCommitDialog(FamilyActivity.this, getString(R.string.transfer_admin), getString(R.string.confirm_transfer_admin) + " " + memberUsername + " ?", new CommitDialogCallBack() {
            @Override
            public void onCommit() {
                showProgress();
                AppDefault appDefault = new AppDefault();
                ChangeTerminalOwnerParams changeTerminalOwnerParams = new ChangeTerminalOwnerParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, config.imei, memberUsername,time);
                networkModel.loadDataFromServer(new SocketRequest(changeTerminalOwnerParams, new NetworkListener<BasicResult>() {
                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                        deleteTerminal = false;
                    }

                    @Override
                    public void onSuccess(BasicResult response) {
                        // In the transfer-then-delete path, once the transfer is accepted,
                        // delete() takes over the progress indicator and hides it when its own
                        // request ends. Nothing is hidden here then.
                        if (deleteTerminal && response.code == 0) {
                            delete();
                        } else {
                            hideProgress();
                            if (response.code == 0) {
                                // After a plain transfer, the current user is no longer owner.
                                // saveIsowner updates the local flag and posts the change, and the
                                // reload redraws the groups.
                                saveIsowner(0);
                                initData();
                            }
                        }
                        // Cleared after success as well as after the error and cancel paths, so
                        // the flag never carries over to a later transfer.
                        deleteTerminal = false;
                    }
                }));
            }

            @Override
            public void onCancel() {
                deleteTerminal = false;
            }
        }).show();
    }

    /**
     * Builds a member label from the terminal name and relation. For example, terminal "Tom" with
     * relation "Dad" gives "Tom", then the possessive string, then "Dad". An empty relation gives
     * "Tom" followed by the default relation string.
     */
    private String getFamilyMemberName(String phonename) {
        StringBuilder sb = new StringBuilder();
        sb.append(terminalName);
        if ("".equals(phonename)) {
            sb.append(default_relation);
        } else {
            sb.append(possessive).append(phonename);
        }
        return sb.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or screen returns here, so the data Intent is only read for RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request 100 is a contact pick. The contact id from the returned URI limits the phone
        // query to that contact's numbers.
        if (requestCode == 100) {
            Uri contactData = data.getData();
            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, "contact_id=" + ContentUris.parseId(contactData), null, null);
            String phonenumber = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first number is used, with spaces removed. For example, "555 0100"
                    // becomes "5550100", so it can match stored numbers in checkDuplicate.
                    phonenumber = cursor.getString(0).replaceAll(" ", "");
                }
            } else {
                // A null cursor returns before close, because there is nothing to close.
                return;
            }

            cursor.close();
            // No readable number is reported as a permission problem, with the app name in front
            // of the message.
            if (phonenumber == null) {
                String appName = getResources().getString(R.string.app_name);
                PromptUtil.toast(getApplicationContext(), appName + getString(R.string.permission_error));
                return;
            }
            // The number is filled in only if the add or white-list edit dialog is still open. A
            // null relation is passed so only the number field is set.
            if (editDialog.isShowing()) {
                editDialog.setContent(null, phonenumber);
            }
        } else if(requestCode == 99){
            String operation = data.getStringExtra("operation");
            if ("refresh".equals(operation)) {
                saveIsowner(0);
                initData();
            } else if ("finish".equals(operation)) {
                EventBus.getDefault().post(new StringMessage("1"));
                finish();
            }
        }
    }

    /**
     * Returns 0 if the number equals any white-list or watcher number and -1 otherwise. The check
     * is exact string equality, so "5550100" and "555 0100" count as different. Null or empty
     * lists are skipped.
     */
    private int checkDuplicate(String phone) {
        if (whiteList != null && whiteList.size() > 0) {
            for (int i = 0; i < whiteList.size(); i++) {
                if (phone.equals(whiteList.get(i).phone.phonenumber)) {
                    return 0;
                }
            }
        }
        if (watcherList != null && watcherList.size() > 0) {
            for (int i = 0; i < watcherList.size(); i++) {
                if (phone.equals(watcherList.get(i).phone.phonenumber)) {
                    return 0;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Plain string adapter for the transfer picker. Its positions match the list from
     * getNonOwnerNames, not watcherList.
     */
    static class MyUserListAdapter extends BaseAdapter {
        private List<String> list;
        private Context context;

        public MyUserListAdapter(List<String> list, Context context) {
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView name_tv;
            // The name TextView is stored as the row's tag, so recycled rows skip the findViewById
            // lookup.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.change_owner_list_item, null);
                name_tv = ((TextView) convertView.findViewById(R.id.dialog_listview_textview));
                convertView.setTag(name_tv);
            } else {
                name_tv = ((TextView) convertView.getTag());
            }
            name_tv.setText(list.get(position));
            return convertView;
        }
    }

    private String findContactName(String phonenumber) {
        String contactName = "";
        // Without the contacts permission this asks for it (request code 1) and returns "".
        // Callers treat "" as "no contact name": getNonOwnerNames falls back to the number and
        // onLongClick falls back to the number for the title.
        if (ContextCompat.checkSelfPermission(FamilyActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(FamilyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        } else {
            contactName = ContactUtil.getContactName(this, phonenumber);
        }
        return contactName;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case  1:
                // Once the permission is granted, reload everything so names resolved through
                // findContactName replace the blank ones from the earlier pass. The pull-to-refresh
                // flag keeps the full-screen progress hidden.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    isUserRefresh = true;
                    initData();
                    syncIsowner();
                }
                break;
            default:
                break;
        }

        // The superclass is called after the request-1 handling, so any handling it adds runs once
        // this screen has started its reload.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
