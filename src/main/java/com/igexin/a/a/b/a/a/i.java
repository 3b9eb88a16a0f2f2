/*
 * Runs each message code from d on the main looper, so connecting, socket setup, teardown and
 * reconnects are handled one at a time. Codes 3 and 4 release the connection once all its parts
 * report e, and code 5 reconnects only then.
 */
package com.igexin.a.a.b.a.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.igexin.a.a.c.a;

import java.net.Socket;

class i extends Handler {
	final d manager;

	public i(d manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			// connect if no open socket
			if (!manager.j()) {
				manager.e();
			}
			break;
		case 1:
			manager.k = false;
			break;
		case 2:
			d.setUpSocket(manager, (Socket) message.obj);
			break;
		case 3:
			if (manager.i()) {
				manager.g();
			}
			break;
		case 4:
			// disconnect: cancel pending tasks, then close or release the connection
			manager.k();
			// When nothing has been created yet, there is nothing to stop, so it reconnects with
			// false; otherwise it releases if all parts are done, or stops them first.
			if (manager.j == null && manager.i == null
					&& manager.h == null) {
				com.igexin.push.core.a.e.a().e(false);
			} else if (manager.i()) {
				manager.g();
			} else {
				manager.f();
			}
			break;
		case 5:
			if (manager.i()) {
				a.b("SocketManager|tcp is already close, auto reconnect immediately ########");
				com.igexin.push.core.a.e.a()
						.e(((Boolean) message.obj).booleanValue());
			} else {
				a.b("SocketManager|auto reconnect will run after tcp close ########");
			}
			break;
		default:
			break;
		}

	}
}
