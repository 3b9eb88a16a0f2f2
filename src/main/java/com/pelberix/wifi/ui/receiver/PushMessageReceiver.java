/*
 * Handles broadcasts from the push SDK, branching on the integer "action" extra. For a message
 * with a payload it sends a feedback receipt, logs the text, increments a stored message count,
 * sends a local broadcast and sets a stored flag. The client id and feedback cases only log.
 */
package com.pelberix.wifi.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelberix.wifi.util.Dbug;
import com.pelberix.wifi.util.PreferencesHelper;
import com.igexin.sdk.PushManager;

public class PushMessageReceiver extends BroadcastReceiver
{
	private static final String		TAG			= "PushMessageReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		
		// Each case reads only the extras it uses; any other action value is ignored.
		switch (bundle.getInt("action"))
		{
			case 10001:
					byte[] payload = bundle.getByteArray("payload");
					String taskid = bundle.getString("taskid");
					String messageid = bundle.getString("messageid");
					// 发送第三方回执
					boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
					if (payload != null)
					{
						String data = new String(payload);
						Dbug.i(TAG, "----" + taskid + "----" + messageid + "---" + data + "----" + result);
						
						// Read, increment and write of a stored counter, which starts from 0 when
						// no value is stored yet.
						int count=PreferencesHelper.getSharedPreferences(context).getInt("PushMSMCount",0);
						count++;
						PreferencesHelper.putIntValue(context,"PushMSMCount",count);
						
						Intent aIntent =new Intent("com.pelberix.wifi.receive.pushmsm");
						context.sendBroadcast(aIntent);
						
						PreferencesHelper.putBooleanValue(context, "is_getui", true);
						
					}
					else
					{
						Dbug.i(TAG, "----" + taskid + "----" + messageid + "---");
					}
					break;
			case 10002:
					String cid = bundle.getString("clientid");
					Dbug.i(TAG, "----" + cid + "----");
					break;
			case 10006:
					Dbug.i(TAG, "----THIRDPART_FEEDBACK");
					break;
			default:
					break;
		}
	}
}
