package com.selravan.kids.component.command;

import com.android.volley.socket.DnsUtil;
import com.android.volley.socket.SocketAddressSwitcher;
import com.android.volley.socket.SocketStack;

import common.utils.IOUtils;
import common.utils.MyLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

/**
 * Downloads a terminal's avatar picture.<br>
 * Request: cmd(1 byte) + userkey(32 bytes) + userterminalid(16 bytes).<br>
 * Response: status(1 byte, 1 = success) + 256-byte header + image data.
 */
public class LoadPicCommand implements BaseCommand {

    private String userkey;
    private String userterminalid;
    private String path;
    private String ip;

    public LoadPicCommand(String userkey, String userterminalid,String path, String ip) {
        this.userkey = userkey;
        this.userterminalid = userterminalid;
        this.path = path;
        this.ip = ip;
    }

    @Override
    public int execute() {
        return loadPicSecret();
    }

    private int loadPicSecret() {
        Socket socket = null;
        byte[] receive = null;
        try {
            socket = new Socket(DnsUtil.getAddress(ip), SocketAddressSwitcher.current().getFilePort());
            socket.setSoTimeout(15000);

            byte[] userkeyBuffer = userkey.getBytes();
            byte[] userterminalidBuffer = userterminalid.getBytes();
            byte[] totalBuffer = new byte[1 + 32 + 16];
            totalBuffer[0] = 1;
            System.arraycopy(userkeyBuffer, 0, totalBuffer, 1, 32);
            System.arraycopy(userterminalidBuffer, 0, totalBuffer, 33, 16);

            SocketStack.send(socket, totalBuffer);
            receive = SocketStack.receive(socket);
            socket.close();

            if(receive[0] == 1) {
                int imagelen = receive.length - 1 - 256;
                if (imagelen < 0) {
                    MyLogger.jLog().i("该用户没有上传过图片");
                    return -1;
                }
                FileOutputStream out = new FileOutputStream(new File(path));
                out.write(receive, 257, imagelen);
                out.close();
                MyLogger.jLog().i("头像下载成功");
                return 200;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(socket);
        }
        MyLogger.jLog().i("头像下载失败");
        return -2;
    }

    private int loadPicNormal() {
        Socket socket = null;
        byte[] bimage = null;
        try {
            socket = new Socket(DnsUtil.getAddress(ip), SocketAddressSwitcher.current().getFilePort());
            socket.setSoTimeout(15000);

            DataOutputStream dao = new DataOutputStream(socket.getOutputStream());

            int len = 1 + 32 + 16;
            byte[] blen = new byte[4];
            byte[] sbuf = new byte[4 + len];
            for (int i = 3; i >= 0; i--) {
                byte b = (byte) (len >> (8 * i));
                blen[Math.abs(i - 3)] = b;
            }
            System.arraycopy(blen, 0, sbuf, 0, 4);
            sbuf[4] = 1;
            byte[] buserkey = userkey.getBytes();
            byte[] busertemid = userterminalid.getBytes();
            System.arraycopy(buserkey, 0, sbuf, 4 + 1, 32);
            System.arraycopy(busertemid, 0, sbuf, 4 + 1 + 32, 16);
            dao.write(sbuf);


            DataInputStream dis = new DataInputStream(socket.getInputStream());
            byte[] b2 = new byte[100 * 1024];
            byte[] belngth = new byte[4];//length
            dis.read(belngth);

            int totlelen = ((belngth[0] & 0xff) << 24) | ((belngth[1] & 0xff) << 16) | ((belngth[2] & 0xff) << 8) | ((belngth[3] & 0xff));
            ByteArrayOutputStream imageStream = new ByteArrayOutputStream();//image 包括命令之类全部

            int acttotlelen = 0;
            while (acttotlelen < totlelen) {
                int lens = dis.read(b2, 0, Math.min(b2.length, totlelen - acttotlelen));

                if (lens == -1)
                    break;
                imageStream.write(b2, 0, lens);

                acttotlelen += lens;
            }
            bimage = imageStream.toByteArray();

            socket.close();

            if(bimage[0] == 1) {
                int imagelen = bimage.length - 1 - 256;
                if (imagelen == -256) {
                    MyLogger.jLog().i("该用户没有上传过图片");
                    return -1;
                }
                byte[] bimagesrc = new byte[imagelen];
                System.arraycopy(bimage, 257, bimagesrc, 0, imagelen);

                FileOutputStream out = new FileOutputStream(new File(path));
                out.write(bimagesrc);
                out.close();
                MyLogger.jLog().i("头像下载成功");
                return 200;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(socket);
        }
        MyLogger.jLog().i("头像下载失败");
        return -2;
    }

}
