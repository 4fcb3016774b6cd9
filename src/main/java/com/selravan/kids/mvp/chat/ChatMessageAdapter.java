/*
 * The adapter keeps its own copy of the message list and binds each entry to one of four row
 * layouts chosen by getItemViewType. keyOf gives each entry an identity that ties together list
 * updates, the playing state and deletion. Playback goes through the injected IPlayerManager, and
 * playingKey decides which row shows the stop icon. Retries, read marks and deletions go through
 * ChatUtil, while the ChatViewController answers follow requests, shows or hides the ear mark and
 * updates the clear button. init must run before any tap that plays, retries or answers, because
 * those taps use the injected objects. setData replaces the list, addLast merges by key, and the
 * update methods change one shown ChatMsg in place.
 */
package com.selravan.kids.mvp.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.PushMsgDetailActivity;
import com.selravan.kids.bean.AbstractorMessage;
import com.selravan.kids.bean.ChatMsg;
import com.selravan.kids.bean.CustomData;
import com.selravan.kids.component.MyContentProvider;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.dialog.MyMultiDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import common.utils.NetUtil;
import common.utils.PromptUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the chat screen, in time order: voice messages (the watch's on the left, the user's on
 * the right), pictures the watch took, and notice cards (owner change, charging, low battery,
 * fence, SOS, take-off, follow requests and their answers).
 * <ul>
 * <li>Tapping a voice message plays it, or stops it while it plays; a received one counts as
 * listened to then. A message whose transfer failed is sent or fetched again on tap.</li>
 * <li>A picture opens full size on tap.</li>
 * <li>Fence, SOS and take-off cards open the alert on the map; a pending follow request has allow
 * and refuse buttons. Other cards count as read once shown.</li>
 * <li>A long press offers delete, and on voice messages the switch between speaker and earpiece.
 * </li>
 * </ul>
 * A time line heads a row when it is the first or more than five minutes after the one before.
 */
public class ChatMessageAdapter extends BaseAdapter {
    /**
     * Returned by getItemViewType; they must stay within 0..3 because getViewTypeCount returns 4.
     */
    private static final int TYPE_VOICE_RECEIVED = 0;
    private static final int TYPE_VOICE_SENT = 1;
    private static final int TYPE_PICTURE = 2;
    private static final int TYPE_NOTICE = 3;

    /**
     * Five minutes in milliseconds: a row that follows the previous one by this long or less shows
     * no time line of its own.
     */
    private static final long TIME_LINE_GAP = 5 * 60 * 1000L;

    private final Context context;
    private final TerminallistResult.Terminal terminal;
    private final LayoutInflater inflater;
    private final List<AbstractorMessage> data = new ArrayList<>();
    /**
     * Holds at most 20 thumbnails keyed by file path; sizeOf is not overridden, so the limit
     * counts entries, not bytes.
     */
    private final LruCache<String, Bitmap> thumbnails = new LruCache<>(20);

    private IPlayerManager playerManager;
    private Handler handler;
    private ChatViewController controller;
    private AudioManager am;

    /**
     * Always matches the route last set by applyAudioRoute; only switchAudioRoute flips it.
     */
    private boolean speakerOn = true;
    /**
     * Key of the voice message that is playing, or null.
     */
    private String playingKey;

    public ChatMessageAdapter(Context context, List<AbstractorMessage> messages, TerminallistResult.Terminal terminal) {
        this.context = context;
        this.terminal = terminal;
        this.inflater = LayoutInflater.from(context);
        // The entries are copied into data, so later changes to the caller's list do not reach the
        // adapter.
        if (messages != null) {
            data.addAll(messages);
        }
    }

    /**
     * handler receives the results of retried transfers (what 1 upload, 2 download), as the chat
     * screen's own transfers do. Playback starts on the speaker.
     */
    public void init(IPlayerManager playerManager, Handler handler, ChatViewController controller, AudioManager am) {
        this.playerManager = playerManager;
        this.handler = handler;
        this.controller = controller;
        this.am = am;
        // Applies the current route at once, so the audio mode and the ear mark agree with
        // speakerOn from the start.
        applyAudioRoute();
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public void setData(List<AbstractorMessage> messages) {
        data.clear();
        if (messages != null) {
            data.addAll(messages);
        }
        // Playback stops when its message is missing from the new list, so nothing keeps playing
        // for a row that is gone.
        if (playingKey != null && indexOf(playingKey) < 0) {
            stopPlaying();
        }
        notifyDataSetChanged();
    }

    /**
     * Merges a fresh read of the messages: those already shown take the fresh state, the others
     * are appended in the given order.
     */
    public void addLast(List<AbstractorMessage> messages) {
        if (messages == null) {
            return;
        }
        for (AbstractorMessage message : messages) {
            // Matches by key, not by object: a freshly read ChatMsg with the same _id replaces the
            // shown one and keeps its position.
            int index = indexOf(keyOf(message));
            if (index >= 0) {
                data.set(index, message);
            } else {
                data.add(message);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A transfer ended: the message shows its new status and duration.
     */
    public void updateMsg(ChatMsg msg) {
        // A message that is not shown is ignored, but the list is refreshed either way.
        ChatMsg shown = findChatMsg(msg._id);
        if (shown != null) {
            shown.status = msg.status;
            shown.duration = msg.duration;
        }
        notifyDataSetChanged();
    }

    /**
     * A download ended: the message also takes the local file (content) and its read state.
     */
    public void updateDownloadedMsg(ChatMsg msg) {
        ChatMsg shown = findChatMsg(msg._id);
        if (shown != null) {
            shown.status = msg.status;
            shown.duration = msg.duration;
            shown.content = msg.content;
            shown.isread = msg.isread;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        AbstractorMessage message = data.get(position);
        if (message instanceof ChatMsg) {
            ChatMsg msg = (ChatMsg) message;
            // ChatMsg type 3 is a picture; every other ChatMsg is a voice row, split by direction.
            if (msg.type == 3) {
                return TYPE_PICTURE;
            }
            return msg.isReceived ? TYPE_VOICE_RECEIVED : TYPE_VOICE_SENT;
        }
        // Anything that is not a ChatMsg binds as a notice, and getView casts it to CustomData.
        return TYPE_NOTICE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A recycled row always comes from the same view type, so a layout inflated here has every
        // view its binder looks up.
        if (convertView == null) {
            int layout;
            switch (type) {
                case TYPE_VOICE_RECEIVED:
                    layout = R.layout.item_chat_voice_left;
                    break;
                case TYPE_VOICE_SENT:
                    layout = R.layout.item_chat_voice_right;
                    break;
                case TYPE_PICTURE:
                    layout = R.layout.item_chat_picture;
                    break;
                default:
                    layout = R.layout.item_chat_notice;
                    break;
            }
            convertView = inflater.inflate(layout, parent, false);
        }
        AbstractorMessage message = data.get(position);
        bindTimeLine(convertView, position);
        if (type == TYPE_NOTICE) {
            bindNotice(convertView, (CustomData) message);
        } else if (type == TYPE_PICTURE) {
            bindPicture(convertView, (ChatMsg) message);
        } else {
            bindVoice(convertView, (ChatMsg) message);
        }
        // Voice and picture binders set the same listener on their inner clickable views as well,
        // since those views handle their own touches.
        convertView.setOnLongClickListener(new ActionsListener(message));
        return convertView;
    }

    private void bindTimeLine(View row, int position) {
        TextView chat_time_tv = (TextView) row.findViewById(R.id.chat_time_tv);
        long stime = data.get(position).stime;
        // Each row is compared only with the row before it. For times 10:00, 10:04 and 10:10, the
        // second row hides its time (4 minutes later) and the third shows it (6 minutes later).
        boolean show = position == 0 || stime - data.get(position - 1).stime > TIME_LINE_GAP;
        chat_time_tv.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            chat_time_tv.setText(formatTime(stime));
        }
    }

    private void bindVoice(View row, final ChatMsg msg) {
        SimpleDraweeView chat_head_iv = (SimpleDraweeView) row.findViewById(R.id.chat_head_iv);
        chat_head_iv.setImageURI(msg.headUri);
        View chat_voice_ll = row.findViewById(R.id.chat_voice_ll);
        ImageView chat_voice_iv = (ImageView) row.findViewById(R.id.chat_voice_iv);
        TextView chat_duration_tv = (TextView) row.findViewById(R.id.chat_duration_tv);
        // keyOf never returns null, so this comparison works while playingKey is null.
        boolean playing = keyOf(msg).equals(playingKey);
        chat_voice_iv.setImageResource(playing ? R.drawable.stop_select : R.drawable.play_select);
        // The duration shows only after the transfer ended (status 2). Otherwise the text is
        // emptied, which clears any text left on a recycled row.
        chat_duration_tv.setText(msg.status == 2 ? context.getString(R.string.chat_voice_duration, msg.duration) : "");
        View chat_unread_iv = row.findViewById(R.id.chat_unread_iv);
        // The mark is optional in the layout. It shows only for a received, downloaded message not
        // yet listened to; INVISIBLE keeps its space.
        if (chat_unread_iv != null) {
            chat_unread_iv.setVisibility(msg.isReceived && msg.isread == 0 && msg.status == 2
                    ? View.VISIBLE : View.INVISIBLE);
        }
        bindStatus(row, msg);
        chat_voice_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVoiceClick(msg);
            }
        });
        chat_voice_ll.setOnLongClickListener(new ActionsListener(msg));
    }

    private void bindPicture(View row, final ChatMsg msg) {
        SimpleDraweeView chat_head_iv = (SimpleDraweeView) row.findViewById(R.id.chat_head_iv);
        chat_head_iv.setImageURI(msg.headUri);
        ImageView chat_picture_iv = (ImageView) row.findViewById(R.id.chat_picture_iv);
        // null clears any previous picture left on a recycled row while this picture is not yet
        // downloaded.
        chat_picture_iv.setImageBitmap(msg.status == 2 ? thumbnail(msg.content) : null);
        bindStatus(row, msg);
        chat_picture_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msg.status == 2) {
                    // Only a finished transfer has a file to open.
                    showPicture(msg.content);
                }
            }
        });
        chat_picture_iv.setOnLongClickListener(new ActionsListener(msg));
    }

    /**
     * Spinner while the transfer runs (status 0), a tappable failure mark once it failed (1).
     */
    private void bindStatus(View row, final ChatMsg msg) {
        // Status values used by every binder: 0 running, 1 failed, 2 done.
        row.findViewById(R.id.chat_status_pb).setVisibility(msg.status == 0 ? View.VISIBLE : View.GONE);
        View chat_failed_tv = row.findViewById(R.id.chat_failed_tv);
        chat_failed_tv.setVisibility(msg.status == 1 ? View.VISIBLE : View.GONE);
        chat_failed_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry(msg);
            }
        });
    }

    private void bindNotice(View row, final CustomData notice) {
        TextView chat_notice_tv = (TextView) row.findViewById(R.id.chat_notice_tv);
        chat_notice_tv.setText(notice.content);
        View chat_notice_detail_tv = row.findViewById(R.id.chat_notice_detail_tv);
        // Types 6 (fence), 7 (SOS) and 9 (take-off) get the map link.
        boolean onMap = notice.type == 6 || notice.type == 7 || notice.type == 9;
        chat_notice_detail_tv.setVisibility(onMap ? View.VISIBLE : View.GONE);
        chat_notice_detail_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOnMap(notice);
            }
        });
        // Type 2 with status 0 is a follow request not yet answered. The buttons pass 1 for allow
        // or 0 for refuse to the controller, which is null before init.
        boolean pendingRequest = notice.type == 2 && notice.status == 0;
        row.findViewById(R.id.chat_auth_ll).setVisibility(pendingRequest ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.chat_auth_allow_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.authPhone(notice, 1);
            }
        });
        row.findViewById(R.id.chat_auth_refuse_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.authPhone(notice, 0);
            }
        });
        // A pending request stays unread until it is answered (authPhone marks it then).
        if (!pendingRequest && notice.isread == 0) {
            // The local flag is set too, so binding the same object again does not mark it a
            // second time.
            ChatUtil.markRead(notice, context);
            notice.isread = 1;
        }
    }

    private void onVoiceClick(final ChatMsg msg) {
        // A failed message retries on tap instead of playing.
        if (msg.status == 1) {
            retry(msg);
            return;
        }
        // A received message has no file before its download ended.
        if (msg.status != 2 && msg.isReceived) {
            return;
        }
        final String key = keyOf(msg);
        // Tapping the playing message stops it. Tapping another one moves playingKey to that
        // message, and the first message's completion callback is then ignored.
        if (key.equals(playingKey)) {
            stopPlaying();
            notifyDataSetChanged();
            return;
        }
        playingKey = key;
        // Only received messages get read marks, set in the store and locally before playback
        // starts.
        if (msg.isReceived && msg.isread == 0) {
            ChatUtil.markRead(msg._id, context);
            msg.isread = 1;
        }
        notifyDataSetChanged();
        playerManager.play(msg.content, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The key is cleared only if this message is still the one playing, so a late
                // completion of an earlier message does not reset a newer one.
                if (key.equals(playingKey)) {
                    playingKey = null;
                    notifyDataSetChanged();
                }
            }
        });
    }

    private void stopPlaying() {
        // The key is cleared even without a player, since playerManager is null before init.
        playingKey = null;
        if (playerManager != null) {
            playerManager.stop();
        }
    }

    /**
     * Sends or fetches the message again when online; its result comes back through handler.
     */
    private void retry(ChatMsg msg) {
        if (!NetUtil.checkNet(context)) {
            PromptUtil.toast(context, R.string.app_no_connection);
            return;
        }
        // Set to running first, so the row shows its spinner right away; the final status comes
        // back through handler.
        msg.status = 0;
        if (msg.isReceived) {
            ChatUtil.getVoice(context, msg, handler);
        } else {
            ChatUtil.sendVoice(context, msg, handler);
        }
        notifyDataSetChanged();
    }

    /**
     * Fence notices open as arrived (61) or left (62), SOS as 7, take-off as 9.
     */
    private void openOnMap(CustomData notice) {
        int type = notice.type;
        // A fence notice with notice 1 becomes 61, and any other value becomes 62. Other types
        // pass through unchanged, so SOS stays 7.
        if (type == 6) {
            type = notice.notice == 1 ? 61 : 62;
        }
        Intent intent = new Intent(context, PushMsgDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("desc", notice.content);
        intent.putExtra("time", notice.time);
        // terminal is dereferenced for both ids, so it must not be null here.
        intent.putExtra("terminalid", terminal.terminalid);
        intent.putExtra("userterminalid", terminal.userterminalid);
        intent.putExtra("origilng", notice.origilng);
        intent.putExtra("origilat", notice.origilat);
        intent.putExtra("fencingid", notice.fencingid);
        context.startActivity(intent);
    }

    private void switchAudioRoute() {
        speakerOn = !speakerOn;
        applyAudioRoute();
        PromptUtil.toast(context, speakerOn ? R.string.chat_switched_speaker : R.string.chat_switched_earpiece);
    }

    /**
     * Speaker: normal mode with the speakerphone on. Earpiece: in-call mode with it off, and the
     * ear mark in the title bar.
     */
    private void applyAudioRoute() {
        if (am != null) {
            // Both calls are skipped before init, when am is null; speakerOn still keeps the
            // choice for the next apply.
            am.setMode(speakerOn ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_CALL);
            am.setSpeakerphoneOn(speakerOn);
        }
        if (controller != null) {
            if (speakerOn) {
                controller.hideEar();
            } else {
                controller.showEar();
            }
        }
    }

    private void delete(AbstractorMessage message) {
        if (message instanceof ChatMsg) {
            ChatMsg msg = (ChatMsg) message;
            if (keyOf(msg).equals(playingKey)) {
                stopPlaying();
            }
            // A playing message is stopped before ChatUtil gets its content path and _id, so
            // playingKey never names a deleted row.
            ChatUtil.deleteMsg(msg.content, msg._id, context);
        } else {
            CustomData notice = (CustomData) message;
            // Take-off notices carry no uri; their table is known by type 9.
            ChatUtil.deleteCustomMsg(notice.uri != null ? notice.uri : MyContentProvider.DETACH_NOTICE_URI,
                    notice._id, context);
        }
        // Removed from the adapter's own copy by object equality; the controller then gets the new
        // count.
        data.remove(message);
        notifyDataSetChanged();
        controller.updateClearBtn(data.size());
    }

    private void showPicture(String path) {
        // Decoded at about screen width; a file that cannot be read opens nothing.
        Bitmap bitmap = decodeSampled(path, context.getResources().getDisplayMetrics().widthPixels);
        if (bitmap == null) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        dialog.show();
    }

    private Bitmap thumbnail(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = thumbnails.get(path);
        if (bitmap == null) {
            // The target width is 160 dp in pixels, e.g. 480 px at density 3.0.
            bitmap = decodeSampled(path, (int) (160 * context.getResources().getDisplayMetrics().density));
            if (bitmap != null) {
                thumbnails.put(path, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * The picture scaled down by powers of two until its width is near maxWidth; null when the
     * file cannot be read.
     */
    private static Bitmap decodeSampled(String path, int maxWidth) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This first pass reads only the size. For a file that cannot be read, the loop below does
        // not run and the second decode returns null.
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // Doubles while half the current width still reaches maxWidth. For width 4000 and maxWidth
        // 480: 2000, 1000 and 500 pass, giving sample 8; 250 fails, so the result is 500 wide. A
        // maxWidth of zero or less keeps full size.
        while (maxWidth > 0 && bounds.outWidth / (sample * 2) >= maxWidth) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private String formatTime(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        String pattern;
        // A different year shows the full date, another day of this year shows month and day, and
        // today shows only the time.
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    private ChatMsg findChatMsg(String id) {
        // Uses the same prefix as keyOf, so a notice with an equal _id never matches.
        int index = indexOf("chat:" + id);
        return index >= 0 ? (ChatMsg) data.get(index) : null;
    }

    private int indexOf(String key) {
        for (int i = 0; i < data.size(); i++) {
            if (keyOf(data.get(i)).equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Chat rows are known by their _id, notices by their table (type) and _id.
     */
    private static String keyOf(AbstractorMessage message) {
        if (message instanceof ChatMsg) {
            return "chat:" + ((ChatMsg) message)._id;
        }
        if (message instanceof CustomData) {
            CustomData notice = (CustomData) message;
            return "notice:" + notice.type + ":" + notice._id;
        }
        // Other message kinds are keyed by identity, so each matches only the very same object.
        return "other:" + System.identityHashCode(message);
    }

    /**
     * Long press: delete, and for voice messages the speaker/earpiece switch first.
     */
    private class ActionsListener implements View.OnLongClickListener {
        private final AbstractorMessage message;

        ActionsListener(AbstractorMessage message) {
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            // Pictures (type 3) and notices get a single delete button.
            final boolean voice = message instanceof ChatMsg && ((ChatMsg) message).type != 3;
            MyMultiDialog dialog = new MyMultiDialog(context, formatTime(message.stime),
                    new MyMultiDialog.MultiDialogCallBack() {
                        @Override
                        public void onClick1() {
                            // For voice, the first button switches the route and the second
                            // deletes. Otherwise the first button deletes; the third button is
                            // never used.
                            if (voice) {
                                switchAudioRoute();
                            } else {
                                delete(message);
                            }
                        }

                        @Override
                        public void onClick2() {
                            delete(message);
                        }

                        @Override
                        public void onClick3() {
                        }
                    }, voice ? 2 : 1);
            String delete = context.getString(R.string.delete);
            if (voice) {
                // The label names the route a tap would switch to.
                dialog.setBtnName(context.getString(speakerOn ? R.string.chat_use_earpiece : R.string.chat_use_speaker),
                        delete, null);
            } else {
                dialog.setBtnName(delete, null, null);
            }
            dialog.show();
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
