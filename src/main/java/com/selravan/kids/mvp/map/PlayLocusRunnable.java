/*
 * Plays a track on its own thread by walking next links from the cursor and posting each point to
 * the handler as START_PLAY, 500 ms apart, then PLAY_COMPLETE when the list ends or stopPlay is
 * called. The UI thread moves the shared cursor through playNext, playPre and seekTo, which post
 * the points they pass and hold pause on while working, then restore the earlier state.
 */
package com.selravan.kids.mvp.map;

import android.os.Message;
import android.os.SystemClock;

import com.selravan.kids.base.MyHandler;
import com.selravan.kids.network.socket.response.LocusResult;

public class PlayLocusRunnable implements Runnable{

    public static final int START_PLAY = 0;
    public static final int PLAY_COMPLETE = 1;

    // The playback thread and the UI thread both read and write these.
    private volatile LocusResult.Data cursor;
    private MyHandler mHandler;
    private volatile boolean needStop;
    /**
     * Remembers whether playback was running when a step or seek began, so the forced pause can be
     * lifted afterwards.
     */
    private boolean needRestart;
    private volatile boolean pause;
    private volatile boolean isRunning;
    public PlayLocusRunnable(MyHandler handler, LocusResult.Data data) {
        mHandler = handler;
        cursor = data;
    }

    /**
     * The loop sees the flag at its next check, at most one 500 ms sleep later, and still sends
     * PLAY_COMPLETE.
     */
    public void stopPlay(){
        needStop = true;
    }

    @Override
    public void run() {
        isRunning = true;
        while (cursor != null && !needStop){

            // While paused the loop polls every 500 ms without posting or moving the cursor.
            if (pause){
                SystemClock.sleep(500);
                continue;
            }
            Message msg = Message.obtain();
            msg.what = START_PLAY;
            msg.obj = cursor;
            mHandler.sendMessage(msg);
            // cursor always holds the next point to draw; null means the end was reached.
            cursor = cursor.next;

            if (needStop){
                break;
            }

            if (cursor == null){
                break;
            }

            // Points are spaced 500 ms apart, so a 10-point track takes about 4.5 s.
            SystemClock.sleep(500);
        }
        mHandler.sendEmptyMessage(PLAY_COMPLETE);
        isRunning = false;
    }

    /**
     * Forward (fromRight): posts from if fromNeedDraw, then each point after it up to and
     * including to, leaving the cursor on to.next; e.g. p1…p5, from p2, to p4 posts p3 and p4 and
     * leaves p5. to must lie after from.
     */
    public void seekTo(LocusResult.Data from, LocusResult.Data to, boolean fromNeedDraw, boolean toNeedDraw, boolean fromRight) {
        needRestart = !pause;
        pause = true;

        if (fromRight){
            cursor = from;
            if (fromNeedDraw){
                Message msg = Message.obtain();
                msg.what = START_PLAY;
                msg.obj = cursor;
                mHandler.sendMessage(msg);
            }
            cursor = cursor.next;
            while (to.next != cursor){
                Message msg = Message.obtain();
                msg.what = START_PLAY;
                msg.obj = cursor;
                mHandler.sendMessage(msg);
                cursor = cursor.next;
            }
        }else {
            cursor = from;
            if (toNeedDraw){
                // Backward seek that must draw `to` (a seek to the start): `to` is posted too,
                // which takes it off the played points, and the cursor is left on it so the loop
                // plays it again next.
                while (to.pre != cursor){
                    Message msg = Message.obtain();
                    msg.what = START_PLAY;
                    msg.obj = cursor;
                    mHandler.sendMessage(msg);
                    cursor = cursor.pre;
                }
                cursor = to;
            }else {
                // Backward without drawing to: e.g. from p4, to p2 posts p4 and p3, then leaves
                // the cursor on p3.
                while (to != cursor){
                    Message msg = Message.obtain();
                    msg.what = START_PLAY;
                    msg.obj = cursor;
                    mHandler.sendMessage(msg);
                    cursor = cursor.pre;
                }
                cursor = to.next;
            }


        }
        pause = needRestart ? false : true;
    }

    /**
     * The point before the cursor is the last one played; it is posted again and the cursor left
     * on it. At the end the cursor is null, so last is used; at the first point nothing happens.
     */
    public void playPre(LocusResult.Data last){
        needRestart = !pause;
        pause = true;
        if (cursor == null) {
            cursor = last;
            Message msg = Message.obtain();
            msg.what = START_PLAY;
            msg.obj = cursor;
            mHandler.sendMessage(msg);
        }else if (cursor.pre != null){
            cursor = cursor.pre;
            Message msg = Message.obtain();
            msg.what = START_PLAY;
            msg.obj = cursor;
            mHandler.sendMessage(msg);
        }
        pause = needRestart ? false : true;
    }

    public void playNext(){
        needRestart = !pause;
        pause = true;
        if (cursor != null){
            Message msg = Message.obtain();
            msg.what = START_PLAY;
            msg.obj = cursor;
            mHandler.sendMessage(msg);
            cursor = cursor.next;
        }
        pause = needRestart ? false : true;
    }


    public void pause() {
        pause = true;
    }

    /**
     * Returns false once run() has ended, in which case clearing pause restarts nothing.
     */
    public boolean reStart() {
        pause = false;
        return isRunning;
    }

    public boolean isPlaying() {
        return !pause && isRunning;
    }

    public boolean isRunning() {
        return isRunning;
    }
}
