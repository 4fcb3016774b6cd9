/*
 * Sends one heartbeat request over a socket to the given server and turns the outcome into a
 * status code. The constructor builds the JSON request once from the user id and key. execute
 * skips the send when the application instance is missing or not in the foreground, then checks
 * the network, then does a single send and receive. On success it stamps HeartService's shared
 * last-heartbeat time.
 */
package com.selravan.kids.component.command;

import android.os.SystemClock;

import com.android.volley.socket.ServerAddress;
import com.android.volley.socket.SocketStack;
import com.selravan.kids.component.HeartService;
import com.selravan.kids.component.MyApplication;

import common.utils.IOUtils;
import common.utils.MyLogger;
import common.utils.NetUtil;

import java.net.Socket;

public class HeartCommand implements BaseCommand {
	private String params;
	private ServerAddress serverAddress;
	
	public HeartCommand(ServerAddress serverAddress, String userid, String userkey) {
		super();
		this.serverAddress = serverAddress;
		this.params = "{\"cmd\":\"heartbeat\",\"userid\":\"" + userid + "\",\"userkey\":\"" + userkey + "\"}";
    }

	@Override
	public int execute() {
		MyLogger.jLog().i("execute()");

		final MyApplication context = MyApplication.getInstance();
		if (context == null) {
			// A missing or background app returns the same 200 as a good heartbeat, so the code
			// alone can't tell a skip from a send.
			return 200;
		}
		if (!context.isRunningForeground()) {
			return 200;
		}

		if (!NetUtil.checkNet(context)) {
			return 100;
		}

		boolean isSucc = false;
		int result = 500;
		Socket socket = null;
		try {

			socket = SocketStack.initSocket(serverAddress);
			SocketStack.send(socket,params.getBytes());
			byte[] bytes = SocketStack.receive(socket);
			SocketStack.closeSocket(socket);

			String response = new String(bytes);
			MyLogger.jLog().i(response);
			String respStr = "{\"code\":0,\"desc\":\"\",\"result\":\"OK\"}";
			// Only a byte-for-byte match counts; any other reply, even valid JSON with other
			// spacing, leaves the result at 500.
			if (respStr.equals(response)) {
				// elapsedRealtime counts from boot and ignores wall-clock changes.
				HeartService.lastSendHeartCommandTime = SystemClock.elapsedRealtime();
				isSucc = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(socket);
		}

		if (isSucc) {
			result = 200;
		}
		return result;
    }
	
}
