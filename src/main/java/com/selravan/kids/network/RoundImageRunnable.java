package com.selravan.kids.network;

import android.graphics.Bitmap;
import android.os.Handler;

import com.android.volley.socket.DnsUtil;
import com.android.volley.socket.IOUtil;
import com.android.volley.socket.SocketAddressSwitcher;
import com.android.volley.socket.SocketStack;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Uploads a watch's new avatar to the file server (port 11647) and, once the server took it,
 * makes the saved copy (filePath, written by the screen) the watch's avatar on this phone.
 * Answers the screen with ROUND_IMAGE_COMPLETE (1000) or UPLOAD_PIC_FAILED (999).
 *
 * Payload (framed like every file transfer by SocketStack): byte 2, the JSON length as a
 * big-endian int32, the JSON {"userkey","userid","userterminalid"}, then the PNG bytes. The
 * server answers with byte 2 first on success.
 */
public class RoundImageRunnable implements Runnable {

    static final byte CMD_UPLOAD_AVATAR = 2;
    public static final int ROUND_IMAGE_COMPLETE = 1000;
    public static final int UPLOAD_PIC_FAILED = 999;

    private final Bitmap bitmap;
    private final String filePath;
    private final String userterminalid;
    private final Handler handler;
    private final String ip;

    public RoundImageRunnable(Bitmap bitmap, String filePath, String userterminalid, Handler handler, String ip) {
        this.bitmap = bitmap;
        this.filePath = filePath;
        this.userterminalid = userterminalid;
        this.handler = handler;
        this.ip = ip;
    }

    @Override
    public void run() {
        boolean uploaded = false;
        Socket socket = null;
        try {
            AppDefault appDefault = new AppDefault();
            byte[] payload = payload(appDefault.getUserkey(), appDefault.getUserid(), userterminalid, png(bitmap));
            socket = new Socket(DnsUtil.getAddress(ip), SocketAddressSwitcher.current().getFilePort());
            socket.setSoTimeout(15000);
            SocketStack.send(socket, payload);
            byte[] received = SocketStack.receive(socket);
            uploaded = received.length > 0 && received[0] == CMD_UPLOAD_AVATAR;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (uploaded) {
            new UserTerminalDefault(userterminalid).setIconPath(filePath);
        }
        handler.sendEmptyMessage(uploaded ? ROUND_IMAGE_COMPLETE : UPLOAD_PIC_FAILED);
    }

    static byte[] payload(String userkey, String userid, String userterminalid, byte[] image) throws Exception {
        byte[] json = new JSONObject()
                .put("userkey", userkey)
                .put("userid", userid)
                .put("userterminalid", userterminalid)
                .toString().getBytes(Charset.forName("UTF-8"));
        byte[] payload = new byte[1 + 4 + json.length + image.length];
        payload[0] = CMD_UPLOAD_AVATAR;
        System.arraycopy(IOUtil.wrapInt(json.length), 0, payload, 1, 4);
        System.arraycopy(json, 0, payload, 5, json.length);
        System.arraycopy(image, 0, payload, 5 + json.length, image.length);
        return payload;
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
