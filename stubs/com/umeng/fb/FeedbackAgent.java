// Stand-in for the Umeng feedback SDK: FeedbackAgent (a stand-in for the feedback service). The user info
// and the default conversation are kept in memory, statically per application package, so a new
// FeedbackActivity sees what an earlier one left.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class FeedbackAgent {
    private static final Map<String, Conversation> CONVERSATIONS = new HashMap<String, Conversation>();
    private static final Map<String, UserInfo> USER_INFOS = new HashMap<String, UserInfo>();

    private final String key;

    public FeedbackAgent(Context context) {
        this.key = context.getPackageName();
    }

    public UserInfo getUserInfo() {
        synchronized (CONVERSATIONS) {
            return USER_INFOS.get(key);
        }
    }

    public void setUserInfo(UserInfo info) {
        synchronized (CONVERSATIONS) {
            USER_INFOS.put(key, info);
        }
    }

    public Conversation getDefaultConversation() {
        synchronized (CONVERSATIONS) {
            Conversation c = CONVERSATIONS.get(key);
            if (c == null) {
                c = new Conversation();
                CONVERSATIONS.put(key, c);
            }
            return c;
        }
    }

    /** Forgets every conversation and user info (for tests). */
    public static void reset() {
        synchronized (CONVERSATIONS) {
            CONVERSATIONS.clear();
            USER_INFOS.clear();
        }
    }
}
