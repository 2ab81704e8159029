/*
 * Receives push-service callbacks and turns each into an android Message posted to the handler
 * that MainActivity exposes, so UI-side code can log the text and react to a few outcomes. In both
 * callbacks `what` starts at -1, meaning "log only". onCommandResult raises it to 0 for a
 * successful registration, or to 1 for a successful accept-time command. In that case arg1 tells
 * whether the start and end bounds are equal.
 */
package com.norvavik.blepb.mipushservice;

import android.content.Context;
import android.os.Message;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.norvavik.blepb.activity.MainActivity;
import com.norvavik.blepb.common.log.MyLog;

import java.util.List;

public class MessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		MyLog.d("onReceiveMessage is called. " + message.toString());
		String log = "Receive a message. Content is " + message.getContent();
		// Message.obtain takes a pooled Message; `what` -1 is the plain-log code the handler
		// receives unless a branch below changes it.
		Message msg = Message.obtain();
		msg.what = -1;
		// Only notified messages carry the text; otherwise obj stays null and the handler gets a
		// bare what=-1.
		if (message.isNotified()) {
			msg.obj = log;
		} 
		MainActivity.getHandler().sendMessage(msg);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		MyLog.v("onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		String log;
		Message msg = Message.obtain();
		msg.what = -1;				
		List<String> arguments = message.getCommandArguments();
		// The first two command arguments, or null when absent, such as an alias name or the two
		// accept-time bounds.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		if(MiPushClient.COMMAND_REGISTER.equals(command)) {
			// A result code of 0 means success in every command branch below.
			if (message.getResultCode() == 0L) {
				log = "Register push success.";	
				msg.what = 0;
			} else {
				log = "Register push fail.";
			}
		}else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				log = "Set alias " + cmdArg1 + " success.";
			} else {
				log = "Set alias fail for " + message.getReason();
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				log = "Unset alias " + cmdArg1 + " success.";
			} else {
				log = "Unset alias fail for " + message.getReason();
			}
		} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == 0L) {
				log = "Subscribe topic " + cmdArg1 + " success.";
			} else {
				log = "Subscribe topic fail for " + message.getReason();
			}
		} else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == 0L) {
				log = "Unsubscribe topic " + cmdArg1 + " success.";
			} else {
				log = "Unsubscribe topic fail for " + message.getReason();
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				log = "Set accept time " + cmdArg1 + " - " + cmdArg2 + " success.";
				// what=1 plus arg1: equal bounds give arg1 0, and any other pair gives 1.
				msg.what = 1;
				if(cmdArg1.equals(cmdArg2))
					msg.arg1 = 0;
				else
					msg.arg1 = 1;
			} else {
				log = "Set accept time fail for " + message.getReason();
			}
		} else {
			// Unrecognised commands log only the reason text.
			log = message.getReason();
		}
		// obj is set once after the branches, so each branch only picks the text and codes.
		msg.obj = log;
		MainActivity.getHandler().sendMessage(msg);
	}

}
