/*
 * Routes push broadcasts by their integer "action" extra to CmdIntentService. A delivered client
 * id is stored and starts push registration, a pass-through message starts a fetch, and other
 * actions are ignored.
 */
package com.selravan.kids.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selravan.kids.config.userdefault.AppDefault;

import common.utils.MyLogger;

public class GetuiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		case 10002: // client id received
		{
			String cid = bundle.getString("clientid");
			// A missing id skips both storing and registration.
			if (cid != null) {
				MyLogger.jLog().i("获取cid成功");
				new AppDefault().setPushClientId(cid);
				Intent cmdService = new Intent(context, CmdIntentService.class);
				cmdService.setAction(CmdIntentService.ACTION_REGISTER_PUSH);
				context.startService(cmdService);
			}

			break;
		}

		case 10001: // pass-through message received
		{
			MyLogger.jLog().i("收到透传消息");
			Intent cmdService = new Intent(context, CmdIntentService.class);
			cmdService.setAction(CmdIntentService.ACTION_FETCH);
			context.startService(cmdService);
			break;
		}

		}
	}
}
