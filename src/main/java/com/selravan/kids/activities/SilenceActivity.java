/*
 * Keeps the watch's silence periods in one list that loadPeriods fills and SilenceAdapter reads
 * directly, so every change to that list is followed by notifyDataSetChanged. Each server call
 * goes through NetworkModel as a SocketRequest, shows the progress indicator first and hides it in
 * both callbacks, and reports a connection error or the server's desc as a toast. A switch change
 * updates its row's object only after the server accepts it. A delete or a saved edit instead
 * reloads the whole list from the server.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.DeleteSilenceParams;
import com.selravan.kids.network.socket.request.QuerySilenceParams;
import com.selravan.kids.network.socket.request.UpdateSilenceParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.QuerySilenceResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.MyCommitDialog;

import common.utils.PromptUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The class-time silence periods of the watch in the "terminal" extra (querysilence). A row's
 * switch turns that period on or off (updatesilence), a tap opens it in SilenceSettingActivity, a
 * long press deletes it (deletesilence), and the add button opens SilenceSettingActivity with a
 * new period. The editor ends with result 99 after a save, and the list is then loaded again.
 */
public class SilenceActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Tags the editor launch so onActivityResult can tell its result apart from any other.
     */
    static final int REQUEST_EDIT = 1;
    /**
     * A new period starts as the morning lessons on school days (Monday to Friday), the first of
     * the default periods that the fence screen shows.
     */
    static final String NEW_BEGIN_TIME = "08:00";
    static final String NEW_END_TIME = "12:00";
    /**
     * Value 62, with bits 1 to 5 set and bits 0 and 6 clear; AlarmActivity.weekText turns it into
     * the day text of a row.
     */
    static final int NEW_WEEK = 0b0111110;

    private TerminallistResult.Terminal terminal;
    private NetworkModel networkModel;
    private AppDefault appDefault;
    /**
     * The one source for the rows: getCount, getItem, getView and both item listeners index into
     * it by position.
     */
    private final List<QuerySilenceResult.Data> periods = new ArrayList<>();
    private SilenceAdapter adapter;
    private TextView silence_empty_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silence);
        terminal = getTerminal();
        appDefault = new AppDefault();
        networkModel = new NetworkModel();

        QueryUserTerminalInfoResult.Data info = new UserTerminalDefault(terminal.userterminalid).getInfo();
        String title = getString(appDefault.isOldManMode() ? R.string.old_set_silence : R.string.set_silence);
        setupTitleIcon(info, terminal.terminalid, terminal.userterminalid, title);

        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        findViewById(R.id.add_silence_btn).setOnClickListener(this);
        silence_empty_tv = (TextView) findViewById(R.id.silence_empty_tv);
        ListView silence_lv = (ListView) findViewById(R.id.silence_lv);
        adapter = new SilenceAdapter();
        silence_lv.setAdapter(adapter);
        silence_lv.setOnItemClickListener(this);
        silence_lv.setOnItemLongClickListener(this);

        // The first fill; until the answer arrives the list is empty and the empty text keeps its
        // layout visibility.
        loadPeriods();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including when the editor covers this list, so the model is told
        // before the result triggers a reload.
        networkModel.onStop();
    }

    /**
     * Asks the server for the periods and shows them; an error keeps the list as it is.
     */
    private void loadPeriods() {
        showProgress();
        networkModel.loadDataFromServer(new SocketRequest<QuerySilenceResult>(
                new QuerySilenceParams(appDefault.getUserkey(), terminal.terminalid),
                new NetworkListener<QuerySilenceResult>() {
                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                    }

                    @Override
                    public void onSuccess(QuerySilenceResult response) {
                        hideProgress();
                        // A refused query leaves the old rows and the empty text as they were.
                        if (response.code != 0) {
                            showFailure(response);
                            return;
                        }
                        // Clearing before adding replaces the rows instead of appending; a null
                        // result leaves the list empty and shows the empty text.
                        periods.clear();
                        if (response.result != null) {
                            periods.addAll(response.result);
                        }
                        adapter.notifyDataSetChanged();
                        // Updated on each successful load, so deleting the last period shows the
                        // empty text again.
                        silence_empty_tv.setVisibility(periods.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }));
    }

    /**
     * Sends the period with its switch turned to isopen; the switch goes back if the server
     * refuses.
     */
    private void switchPeriod(final QuerySilenceResult.Data period, final int isopen) {
        showProgress();
        // updatesilence takes the whole period, so times, days and id are sent unchanged with only
        // isopen new.
        networkModel.loadDataFromServer(new SocketRequest<BasicResult>(
                new UpdateSilenceParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid,
                        period.begintime, period.endtime, isopen, period.week, period.silenceid),
                new NetworkListener<BasicResult>() {
                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                        // The CheckBox already moved, but period.isopen did not; redrawing sets
                        // each switch from isopen and puts this one back.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(BasicResult response) {
                        hideProgress();
                        if (response.code == 0) {
                            // Only an accepted change is kept, so the next redraw shows the new
                            // state.
                            period.isopen = isopen;
                        } else {
                            showFailure(response);
                        }
                        // On a refusal this redraw restores the switch the same way as after an
                        // error.
                        adapter.notifyDataSetChanged();
                    }
                }));
    }

    private void deletePeriod(QuerySilenceResult.Data period) {
        showProgress();
        // Removes by silenceid alone; the times and days are not sent.
        networkModel.loadDataFromServer(new SocketRequest<BasicResult>(
                new DeleteSilenceParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, period.silenceid),
                new NetworkListener<BasicResult>() {
                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                    }

                    @Override
                    public void onSuccess(BasicResult response) {
                        hideProgress();
                        if (response.code == 0) {
                            PromptUtil.toast(getApplicationContext(), R.string.delete_success);
                            // The row is not removed locally; the fresh list from the server
                            // replaces it, and a second progress round follows.
                            loadPeriods();
                        } else {
                            showFailure(response);
                        }
                    }
                }));
    }

    private void showFailure(BasicResult response) {
        PromptUtil.toast(getApplicationContext(),
                TextUtils.isEmpty(response.desc) ? getString(R.string.try_again_later) : response.desc);
    }

    private void edit(QuerySilenceResult.Data period) {
        Intent intent = new Intent(this, SilenceSettingActivity.class);
        intent.putExtra("terminal", terminal);
        intent.putExtra("silenceResult", period);
        // The same path serves a new period and an existing one; only the silenceid in the passed
        // object tells them apart.
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as leaving the editor with back, keeps the rows as they are and
        // sends nothing.
        if (requestCode == REQUEST_EDIT && resultCode == AlarmActivity.RESULT_SAVED) {
            loadPeriods();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_iv:
                finish();
                break;
            case R.id.add_silence_btn: {
                // silenceid null makes the editor save a new period, with this isopen.
                QuerySilenceResult.Data period = new QuerySilenceResult.Data();
                period.begintime = NEW_BEGIN_TIME;
                period.endtime = NEW_END_TIME;
                // 1 means on, the same value the switch in getView reads as checked.
                period.isopen = 1;
                period.week = NEW_WEEK;
                edit(period);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map straight onto periods, since the adapter serves that list in order.
        edit(periods.get(position));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Taken at press time, so the dialog deletes this period even if the list is reloaded
        // while it is open.
        final QuerySilenceResult.Data period = periods.get(position);
        new MyCommitDialog(this, getString(R.string.delete), getString(R.string.silence_delete_confirm),
                new CommitDialogCallBack() {
                    @Override
                    public void onCommit() {
                        deletePeriod(period);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
        // true consumes the long press, so the item click does not also open the editor.
        return true;
    }

    private class SilenceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return periods.size();
        }

        @Override
        public Object getItem(int position) {
            return periods.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as id; ids are not kept stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when there is no view to reuse; a reused view keeps its
                // old listener until it is replaced below.
                convertView = getLayoutInflater().inflate(R.layout.item_silence, parent, false);
            }
            // Final so the switch listener keeps the period of this row, not of whatever row the
            // view shows later.
            final QuerySilenceResult.Data period = periods.get(position);
            ((TextView) convertView.findViewById(R.id.silence_time_tv)).setText(period.begintime + " - " + period.endtime);
            ((TextView) convertView.findViewById(R.id.silence_week_tv)).setText(AlarmActivity.weekText(SilenceActivity.this, period.week));
            // Because views are reused, the old listener would otherwise fire on setChecked for
            // the wrong period.
            CheckBox silence_switch_cb = (CheckBox) convertView.findViewById(R.id.silence_switch_cb);
            // The listener is set after the state, so showing a row sends nothing.
            silence_switch_cb.setOnCheckedChangeListener(null);
            // Only isopen 1 counts as on; 0 or any other value shows the switch off.
            silence_switch_cb.setChecked(period.isopen == 1);
            silence_switch_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isChecked true sends 1 and false sends 0, matching the check above.
                    switchPeriod(period, isChecked ? 1 : 0);
                }
            });
            return convertView;
        }
    }
}
