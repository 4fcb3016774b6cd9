/*
 * Shows a feedback chat backed by the Umeng feedback SDK. On create it stores the saved username
 * as the user's plain-text contact, loads the default conversation and syncs it. After that, a
 * pull to refresh or a sent message each trigger another sync. The list adapter reads replies
 * straight from the conversation and shows a built developer welcome message as row 0. Any
 * exception during setup prints the trace and closes the screen.
 */
package com.selravan.kids.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.view.PullRefreshListView;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import common.utils.PromptUtil;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {

    private FeedbackAgent agent;
    private Conversation defaultConversation;
    private ReplyListAdapter adapter;
    private PullRefreshListView replyListView;
    EditText userReplyContentEdit;


    /**
     * Key under which the username is stored in the SDK's contact map.
     */
    private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";
    /**
     * True only from a pull-to-refresh until the next developer-reply callback, so the refresh
     * header is closed and an empty result is reported only for refreshes the user started.
     */
    private boolean isUserRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        try {
            agent = new FeedbackAgent(this);
            UserInfo info = agent.getUserInfo();
            // Missing user info or contact map is replaced with empty ones so the username can
            // always be stored.
            if (info == null) {
                info = new UserInfo();
            }
            Map<String, String> contact = info.getContact();
            if (contact == null) {
                contact = new HashMap<String, String>();
            }
            // Overwrites any previous plain-text contact with the username currently saved in
            // AppDefault.
            contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, new AppDefault().getUsername());
            info.setContact(contact);
            agent.setUserInfo(info);
            defaultConversation = agent.getDefaultConversation();
            replyListView = (PullRefreshListView) findViewById(R.id.umeng_fb_reply_list);
            replyListView.setCanRefresh(true);
            replyListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
                @Override
                public void onRefresh() {
                    isUserRefresh = true;
                    FeedbackActivity.this.sync();
                }

                @Override
                public void onLoadMore() {
                }
            });
            adapter = new ReplyListAdapter(this);
            replyListView.setAdapter(adapter);
            // Initial sync with isUserRefresh false, so the header only gets a refresh time and no
            // toast appears.
            sync();

            findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
            title_bar_name.setText(getString(R.string.about_suggest_title));

            userReplyContentEdit = (EditText) findViewById(R.id.umeng_fb_reply_content);
            userReplyContentEdit.requestFocus();
            findViewById(R.id.umeng_fb_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = userReplyContentEdit.getEditableText().toString().trim();
                    // Text that is empty after trimming is ignored; the field is cleared before
                    // the reply is added and synced.
                    if (!TextUtils.isEmpty(content)) {
                        userReplyContentEdit.getEditableText().clear();
                        defaultConversation.addUserReply(content);
                        FeedbackActivity.this.sync();
                        // Hides the keyboard after sending; a missing input service is skipped.
                        InputMethodManager imm = (InputMethodManager) FeedbackActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(userReplyContentEdit.getWindowToken(), 0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    void sync() {
        Conversation.SyncListener listener = new Conversation.SyncListener() {

            @Override
            public void onSendUserReply(List<Reply> replyList) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onReceiveDevReply(final List<DevReply> replyList) {
                // Prefixes the sync time, formatted as month-day and 24-hour time, with the
                // refresh label.
                String dateStr = getString(R.string.refresh_time) + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date());
                if (isUserRefresh) {
                    replyListView.onRefreshComplete(dateStr);
                } else {
                    replyListView.setRefreshTime(dateStr);
                }
                // A null list changes nothing but still clears the flag below; an empty list
                // toasts only for a user refresh.
                if (replyList != null) {
                    if (!replyList.isEmpty()) {
                        adapter.notifyDataSetChanged();
                    } else {
                        if (isUserRefresh) {
                            PromptUtil.toast(getApplicationContext(), R.string.no_response);
                        }
                    }
                }
                // Reset on every developer-reply callback so later automatic syncs behave as
                // non-user refreshes.
                isUserRefresh = false;
            }
        };
        defaultConversation.sync(listener);
    }

    class ReplyListAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        Context mContext;

        public ReplyListAdapter(Context ctx) {
            mContext = ctx;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            List<Reply> replyList = defaultConversation.getReplyList();
            // One extra row for the welcome message: 3 replies give 4 rows, and a null list gives
            // 1.
            return replyList == null ? 1 : replyList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The same rows as getView: the welcome reply first, then the replies.
            return position == 0 ? createInitDevReply(getString(R.string.feedback_init_msg))
                    : defaultConversation.getReplyList().get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            // Rows are plain positions, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates and tags a holder only for new rows; recycled rows reuse their holder.
            if (view == null) {
                view = mInflater.inflate(R.layout.umeng_fb_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.replyDate = (TextView) view.findViewById(R.id.umeng_fb_reply_date);
                holder.replyContent = (TextView) view.findViewById(R.id.umeng_fb_reply_content);
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            Reply reply;
            // Row 0 is the built welcome reply; row n maps to reply n-1 of the conversation.
            if (position == 0) {
                reply = createInitDevReply(getString(R.string.feedback_init_msg));
            } else {
                reply = defaultConversation.getReplyList().get(position - 1);
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Developer replies sit on the left with the incoming bubble, user replies on the
            // right with the outgoing bubble.
            if (reply instanceof DevReply) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                holder.replyContent.setLayoutParams(lp);
                holder.replyContent.setBackgroundResource(R.drawable.chatfrom_bg);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holder.replyContent.setLayoutParams(lp);
                holder.replyContent.setBackgroundResource(R.drawable.chatto_bg);
            }

            // Date and time use the default locale's format.
            holder.replyDate.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
            holder.replyContent.setText(reply.getContent());
            return view;
        }

        class ViewHolder {
            TextView replyDate;
            TextView replyContent;
        }

        // DevReply's constructor is not public, so the welcome message is built through reflection
        private DevReply createInitDevReply(String replyContent) {
            // Returns null if the constructor cannot be found or called; the error is only
            // printed.
            DevReply reply = null;
            try {
                Constructor<DevReply> constructor = DevReply.class.getDeclaredConstructor(new Class[]{
                        String.class, String.class, String.class, String.class,
                        String.class});
                constructor.setAccessible(true);
                // Only the first argument, the content, is shown; the other four are fixed literal
                // strings.
                reply = constructor.newInstance(replyContent,
                        "appkey", "userid",
                        "feedback_id",
                        "user_name");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return reply;
        }
    }


}
