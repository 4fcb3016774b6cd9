// Stand-in for the Umeng feedback SDK: Conversation (a stand-in for the feedback service; nothing leaves
// the device). Replies are kept in memory. sync() posts to the main looper: onSendUserReply with the
// user replies not yet sent (now marked sent), then onReceiveDevReply with the developer replies that a
// run or a test queued with addDevReply (added to the reply list just before). Both are always called.
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public interface SyncListener {
        void onSendUserReply(List<Reply> replyList);

        void onReceiveDevReply(List<DevReply> replyList);
    }

    private final List<Reply> replies = new ArrayList<Reply>();
    private final List<DevReply> pendingDevReplies = new ArrayList<DevReply>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Conversation() {
    }

    public synchronized List<Reply> getReplyList() {
        return replies;
    }

    public synchronized void addUserReply(String content) {
        replies.add(new Reply(content));
    }

    public void sync(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<Reply>();
        final List<DevReply> received;
        synchronized (this) {
            for (Reply r : replies) {
                if (!(r instanceof DevReply) && !r.isSent()) {
                    r.markSent();
                    sent.add(r);
                }
            }
            received = new ArrayList<DevReply>(pendingDevReplies);
            pendingDevReplies.clear();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Added here, on the main thread right before the callbacks, so a list adapter
                // never sees the list change without the notification that follows.
                synchronized (Conversation.this) {
                    replies.addAll(received);
                }
                listener.onSendUserReply(sent);
                listener.onReceiveDevReply(received);
            }
        });
    }

    // ---- hand-in / record (for runs and tests) ----

    /** Queues a developer reply; the next sync() delivers it. */
    public synchronized DevReply addDevReply(String content) {
        DevReply reply = new DevReply(content, null, null, null, null);
        pendingDevReplies.add(reply);
        return reply;
    }

    /** Record getter: the user replies so far, in order. */
    public synchronized List<Reply> getUserReplies() {
        List<Reply> out = new ArrayList<Reply>();
        for (Reply r : replies) {
            if (!(r instanceof DevReply)) {
                out.add(r);
            }
        }
        return out;
    }
}
