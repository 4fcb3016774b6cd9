/*
 * Fetches a terminal's avatar over a raw socket and writes the image bytes to a local file. The
 * host comes from ip through DnsUtil and the port from SocketAddressSwitcher.current(). execute
 * runs loadPicSecret, which sends the bare request and reads the reply through SocketStack.
 * loadPicNormal builds the same request behind a 4-byte big-endian length and reads a
 * length-prefixed reply itself. Both return 200 when the file is written, -1 when the reply holds
 * no image and -2 on any other outcome.
 */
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

    /**
     * Only its first 32 bytes in the default charset are sent; a shorter key makes arraycopy
     * throw, which ends in -2.
     */
    private String userkey;
    /**
     * Only its first 16 bytes are sent; a shorter id makes arraycopy throw and gives -2.
     */
    private String userterminalid;
    /**
     * Output file; an existing file at this path is overwritten.
     */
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
        byte[] response = null;
        try {
            socket = new Socket(DnsUtil.getAddress(ip), SocketAddressSwitcher.current().getFilePort());
            // A reply stalled past 15 seconds throws a SocketTimeoutException, which is caught and
            // gives -2.
            socket.setSoTimeout(15000);

            byte[] userkeyBuffer = userkey.getBytes();
            byte[] userterminalidBuffer = userterminalid.getBytes();
            // 49 bytes: the command byte at offset 0, the key at offsets 1 to 32 and the terminal
            // id at 33 to 48.
            byte[] totalBuffer = new byte[1 + 32 + 16];
            totalBuffer[0] = 1;
            System.arraycopy(userkeyBuffer, 0, totalBuffer, 1, 32);
            System.arraycopy(userterminalidBuffer, 0, totalBuffer, 33, 16);

            SocketStack.send(socket, totalBuffer);
            response = SocketStack.receive(socket);
            // The whole reply is already in memory here; the finally close also covers the
            // exception paths.
            socket.close();

            // An empty reply makes response[0] throw, which is caught and gives -2; a status other
            // than 1 also falls through to -2.
            if(response[0] == 1) {
                // Example: a 1257-byte reply gives 1257 - 1 - 256 = 1000 image bytes starting at
                // offset 257. Replies of 1 to 256 bytes give a negative length, and 257 bytes
                // writes an empty file and returns 200.
                int imagelen = response.length - 1 - 256;
                if (imagelen < 0) {
                    MyLogger.jLog().i("该用户没有上传过图片");
                    return -1;
                }
                FileOutputStream out = new FileOutputStream(new File(path));
                out.write(response, 257, imagelen);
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

    /**
     * Same request and result codes as loadPicSecret, but it frames both directions with a 4-byte
     * length.
     */
    private int loadPicNormal() {
        Socket socket = null;
        byte[] response = null;
        try {
            socket = new Socket(DnsUtil.getAddress(ip), SocketAddressSwitcher.current().getFilePort());
            socket.setSoTimeout(15000);

            DataOutputStream socketOut = new DataOutputStream(socket.getOutputStream());

            int len = 1 + 32 + 16;
            byte[] lengthBytes = new byte[4];
            byte[] request = new byte[4 + len];
            // Writes len big-endian: i = 3 puts len >> 24 at index 0 and i = 0 puts len at index
            // 3, so 49 becomes 00 00 00 31 in hex.
            for (int i = 3; i >= 0; i--) {
                byte b = (byte) (len >> (8 * i));
                lengthBytes[Math.abs(i - 3)] = b;
            }
            System.arraycopy(lengthBytes, 0, request, 0, 4);
            request[4] = 1;
            byte[] userkeyBuffer = userkey.getBytes();
            byte[] userterminalidBuffer = userterminalid.getBytes();
            System.arraycopy(userkeyBuffer, 0, request, 4 + 1, 32);
            System.arraycopy(userterminalidBuffer, 0, request, 4 + 1 + 32, 16);
            socketOut.write(request);


            DataInputStream socketIn = new DataInputStream(socket.getInputStream());
            byte[] buffer = new byte[100 * 1024];
            byte[] lengthBuffer = new byte[4];//length
            socketIn.read(lengthBuffer);

            // Rebuilds the big-endian length; the mask stops sign extension, so bytes 00 00 04 E9
            // give 1257.
            int totalLength = ((lengthBuffer[0] & 0xff) << 24) | ((lengthBuffer[1] & 0xff) << 16) | ((lengthBuffer[2] & 0xff) << 8) | ((lengthBuffer[3] & 0xff));
            ByteArrayOutputStream imageStream = new ByteArrayOutputStream();//image 包括命令之类全部

            int readLength = 0;
            // Reads in chunks of at most 100 KB until totalLength bytes arrive or the stream ends.
            // An early end leaves a shorter response.
            while (readLength < totalLength) {
                int count = socketIn.read(buffer, 0, Math.min(buffer.length, totalLength - readLength));

                if (count == -1)
                    break;
                imageStream.write(buffer, 0, count);

                readLength += count;
            }
            response = imageStream.toByteArray();

            socket.close();

            if(response[0] == 1) {
                int imagelen = response.length - 1 - 256;
                // -256 only when the reply is just the status byte. Other replies shorter than 257
                // bytes give a negative array size, which throws and gives -2.
                if (imagelen == -256) {
                    MyLogger.jLog().i("该用户没有上传过图片");
                    return -1;
                }
                byte[] image = new byte[imagelen];
                System.arraycopy(response, 257, image, 0, imagelen);

                FileOutputStream out = new FileOutputStream(new File(path));
                out.write(image);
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
