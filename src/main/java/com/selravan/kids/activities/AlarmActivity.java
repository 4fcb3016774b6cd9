/*
 * The shared alarms list is the adapter's only data. loadAlarms replaces its contents after a
 * successful query. switchAlarm changes one entry's isopen in place. deleteAlarm reloads the list
 * rather than removing a row. Every call goes through the one NetworkModel, which onStop hands the
 * stop to. Each request shows the progress indicator, and both of its callbacks hide it again. A
 * reply with a non-zero code is shown through showFailure, and the current rows stay as they are.
 */
package com.selravan.kids.activities;

import android.content.Context;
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
import com.selravan.kids.network.socket.request.DeleteAlarmParams;
import com.selravan.kids.network.socket.request.QueryAlarmParams;
import com.selravan.kids.network.socket.request.UpdateAlarmParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.QueryAlarmResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.MyCommitDialog;

import common.utils.PromptUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarms of the watch in the "terminal" extra (queryalarm). A row's switch turns that alarm on
 * or off (updatealarm), a tap opens it in AlarmSettingActivity, a long press deletes it
 * (deletealarm), and the add button opens AlarmSettingActivity with a new alarm. The editor ends
 * with result 99 after a save, and the list is then loaded again.
 */
public class AlarmActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Request code of the editor launch; onActivityResult acts only on this code paired with
     * RESULT_SAVED.
     */
    static final int REQUEST_EDIT = 1;
    /**
     * Result code that AlarmSettingActivity (and SilenceSettingActivity) set after a save.
     */
    static final int RESULT_SAVED = 99;
    /**
     * Time a new alarm starts from in the editor.
     */
    static final String NEW_ALARM_TIME = "07:00";

    /**
     * The watch being shown; its terminalid goes into every request, and its userterminalid
     * selects the stored info for the title.
     */
    private TerminallistResult.Terminal terminal;
    private NetworkModel networkModel;
    private AppDefault appDefault;
    /**
     * Click positions index straight into this list, so it is changed only together with a
     * notifyDataSetChanged.
     */
    private final List<QueryAlarmResult.Data> alarms = new ArrayList<>();
    private AlarmAdapter adapter;
    /**
     * Made visible only when a successful load leaves the list empty.
     */
    private TextView alarm_empty_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        // Read first, since the title and every request below need it.
        terminal = getTerminal();
        appDefault = new AppDefault();
        networkModel = new NetworkModel();

        QueryUserTerminalInfoResult.Data info = new UserTerminalDefault(terminal.userterminalid).getInfo();
        // Pet mode changes only the title text; the requests are the same in both modes.
        String title = getString(appDefault.isPetMode() ? R.string.pet_alarm_title : R.string.alarm_title);
        setupTitleIcon(info, terminal.terminalid, terminal.userterminalid, title);

        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        findViewById(R.id.add_alarm_btn).setOnClickListener(this);
        alarm_empty_tv = (TextView) findViewById(R.id.alarm_empty_tv);
        ListView alarm_lv = (ListView) findViewById(R.id.alarm_lv);
        adapter = new AlarmAdapter();
        alarm_lv.setAdapter(adapter);
        alarm_lv.setOnItemClickListener(this);
        alarm_lv.setOnItemLongClickListener(this);

        // The only load that happens on its own; later loads follow a delete or a saved edit.
        loadAlarms();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The list is not reloaded when the screen becomes visible again; only a RESULT_SAVED
        // return or a delete reloads it.
        networkModel.onStop();
    }

    /**
     * Asks the server for the alarms and shows them; an error keeps the list as it is.
     */
    private void loadAlarms() {
        // Hidden again in both callbacks, on error and on success.
        showProgress();
        networkModel.loadDataFromServer(new SocketRequest<QueryAlarmResult>(
                new QueryAlarmParams(appDefault.getUserkey(), terminal.terminalid),
                new NetworkListener<QueryAlarmResult>() {
                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                    }

                    @Override
                    public void onSuccess(QueryAlarmResult response) {
                        hideProgress();
                        // A refused query keeps the old rows and shows the server's reason.
                        if (response.code != 0) {
                            showFailure(response);
                            return;
                        }
                        // Cleared only after a successful reply, so a failed load never blanks the
                        // list; a null result gives an empty list and shows the empty text.
                        alarms.clear();
                        if (response.result != null) {
                            alarms.addAll(response.result);
                        }
                        adapter.notifyDataSetChanged();
                        alarm_empty_tv.setVisibility(alarms.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }));
    }

    /**
     * Sends the alarm with its switch turned to isopen; the switch goes back if the server refuses.
     */
    private void switchAlarm(final QueryAlarmResult.Data alarm, final int isopen) {
        // Called from a row's switch, which already shows the new state before the server answers.
        showProgress();
        networkModel.loadDataFromServer(new SocketRequest<BasicResult>(
                new UpdateAlarmParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid,
                        alarm.alarmid, alarm.time, isopen, alarm.ringid, alarm.week, alarm.name),
                new NetworkListener<BasicResult>() {
                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                        // alarm.isopen was not changed, so this redraw sets the switch back to its
                        // old state.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(BasicResult response) {
                        hideProgress();
                        if (response.code == 0) {
                            // The model is updated only on success, so a row keeps matching what
                            // the server holds.
                            alarm.isopen = isopen;
                        } else {
                            showFailure(response);
                        }
                        // On a refusal this redraw likewise flips the switch back to the unchanged
                        // isopen.
                        adapter.notifyDataSetChanged();
                    }
                }));
    }

    private void deleteAlarm(QueryAlarmResult.Data alarm) {
        showProgress();
        networkModel.loadDataFromServer(new SocketRequest<BasicResult>(
                new DeleteAlarmParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, alarm.alarmid),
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
                            // The row is not removed here; the reload brings the list back from
                            // the server.
                            loadAlarms();
                        } else {
                            showFailure(response);
                        }
                    }
                }));
    }

    private void showFailure(BasicResult response) {
        // An empty or null desc falls back to the generic try-again message.
        PromptUtil.toast(getApplicationContext(),
                TextUtils.isEmpty(response.desc) ? getString(R.string.try_again_later) : response.desc);
    }

    private void edit(QueryAlarmResult.Data alarm) {
        Intent intent = new Intent(this, AlarmSettingActivity.class);
        intent.putExtra("terminal", terminal);
        // Changes made in the editor reach this list only through the reload that RESULT_SAVED
        // triggers.
        intent.putExtra("alarm", alarm);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press, or any other result, leaves the list as it is.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_SAVED) {
            loadAlarms();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_iv:
                finish();
                break;
            case R.id.add_alarm_btn: {
                // alarmid null makes the editor save a new alarm; it turns week 0 into a day.
                QueryAlarmResult.Data alarm = new QueryAlarmResult.Data();
                alarm.time = NEW_ALARM_TIME;
                // A new alarm starts switched on.
                alarm.isopen = 1;
                edit(alarm);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes alarms directly, since no header rows are added to this list.
        edit(alarms.get(position));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final QueryAlarmResult.Data alarm = alarms.get(position);
        // Cancelling does nothing; only a commit sends the delete.
        new MyCommitDialog(this, getString(R.string.delete), getString(R.string.alarm_delete_confirm),
                new CommitDialogCallBack() {
                    @Override
                    public void onCommit() {
                        deleteAlarm(alarm);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
        // Returning true consumes the long press, so onItemClick does not also open the editor.
        return true;
    }

    /**
     * The days of a week mask (bit 0 Sunday ... bit 6 Saturday) as short names, Monday first; 127
     * reads "every day".
     */
    static String weekText(Context context, int week) {
        // The mask ignores bits above Saturday, so 127 and 255 both read as every day.
        if ((week & 0x7f) == 0x7f) {
            return context.getString(R.string.layoutb_every_day);
        }
        // bits and names are parallel arrays: index 0 is Monday (bit 1), and Sunday (bit 0) comes
        // last. Example: week 65 has bits 0 and 6 set, and gives the Saturday name, a space, then
        // the Sunday name. Week 0 gives an empty string.
        int[] bits = {1, 2, 3, 4, 5, 6, 0};
        int[] names = {R.string.short_week_monday, R.string.short_week_tuesday, R.string.short_week_wednesday,
                R.string.short_week_thursday, R.string.short_week_firday, R.string.short_week_saturday,
                R.string.short_week_sunday};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bits.length; i++) {
            if ((week & (1 << bits[i])) != 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(context.getString(names[i]));
            }
        }
        return sb.toString();
    }

    /**
     * Reads the outer alarms list on every call, so notifyDataSetChanged is all it needs after
     * that list changes.
     */
    private class AlarmAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return alarms.size();
        }

        @Override
        public Object getItem(int position) {
            return alarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not follow an alarm across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; every view in a reused row is filled again below, so nothing from
            // its previous alarm remains.
            if (convertView == null) {
                // Inflated against the parent but not attached, because ListView attaches the row
                // itself.
                convertView = getLayoutInflater().inflate(R.layout.item_alarm, parent, false);
            }
            final QueryAlarmResult.Data alarm = alarms.get(position);
            ((TextView) convertView.findViewById(R.id.alarm_time_tv)).setText(alarm.time);
            ((TextView) convertView.findViewById(R.id.alarm_item_name_tv)).setText(alarm.name);
            ((TextView) convertView.findViewById(R.id.alarm_week_tv)).setText(weekText(AlarmActivity.this, alarm.week));
            CheckBox alarm_switch_cb = (CheckBox) convertView.findViewById(R.id.alarm_switch_cb);
            // The listener is set after the state, so showing a row sends nothing.
            alarm_switch_cb.setOnCheckedChangeListener(null);
            alarm_switch_cb.setChecked(alarm.isopen == 1);
            alarm_switch_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The captured alarm is the one this row shows now; the change is sent at
                    // once, with no confirmation.
                    switchAlarm(alarm, isChecked ? 1 : 0);
                }
            });
            return convertView;
        }
    }
}
