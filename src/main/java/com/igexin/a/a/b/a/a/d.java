/*
 * Keeps one shared connection manager: a socket with its reader and writer, a lock-guarded task
 * queue, and a sorted list of timed tasks that drives one alarm. Most public calls only post a
 * message code to handler n. The handler runs on the main looper and calls back into e(), f(),
 * g(), k() or setUpSocket, so connection changes happen there one at a time. The timed list d and
 * alarmDelay are shared by addTimedTask, k() and a(String), and are touched only under timerLock.
 */
package com.igexin.a.a.b.a.a;

import android.os.Message;

import com.igexin.a.a.c.a;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class d {
	private static d instance;
	/**
	 * Guards list d and alarmDelay; the alarm scheduling in addTimedTask and a(String) also runs
	 * inside it.
	 */
	private static final Object timerLock = new Object();
	public Lock a_3 = new ReentrantLock();
	/**
	 * Signalled after each offer in a(k), so threads awaiting it under a_3 can take the new task
	 * from c_3.
	 */
	public Condition b = a_3.newCondition();
	public ConcurrentLinkedQueue c_3 = new ConcurrentLinkedQueue();
	public List d = new ArrayList();
	private final Comparator delayOrder = new h(this);
	private com.igexin.a.a.b.b listener;
	private com.igexin.a.a.b.d f;
	private Socket socket;
	/**
	 * Milliseconds; taken from the head task's y seconds on each add, and lowered while scanning
	 * in a(String).
	 */
	private long alarmDelay;
	c j;
	/**
	 * Set by g() before releasing and cleared by handler message 1, so release runs once per
	 * raised flag.
	 */
	boolean k;
	i n = new i(this);
	l i;
	j h;

	private d() {
	}

	public static synchronized d a() {
		if (instance == null) {
			instance = new d();
		}
		return instance;
	}

	static void addTimedTask(d manager, k task) {
		manager.addTimedTask(task);
	}

	static void setUpSocket(d manager, Socket socket) {
		manager.setUpSocket(socket);
	}

	private void setUpSocket(Socket socket) {
		try {
			// Any exception from the stream getters or from scheduling posts message 4 through
			// b(), which makes the handler cancel tasks and stop or release the connection.
			if (!j.g()) {
				this.socket = socket;
				f = new com.igexin.a.a.b.d();
				startReader(socket);
				startWriter(socket);
			}
		} catch (Exception ex) {
			a.b("2.8SocketManager|" + ex.toString());
			b();
		}
	}

	private void addTimedTask(k task) {
		// Tasks without a positive y or without D get o() at once and never enter the list.
		if (task.y > 0 && task.D != null) {
			long now = System.currentTimeMillis();
			task.b(now);
			synchronized (timerLock) {
				d.add(task);
				// The list is kept sorted by delayOrder, so index 0 gives the delay alarmDelay. With
				// y = 30, alarmDelay becomes 30000 ms.
				Collections.sort(d, delayOrder);
				alarmDelay = TimeUnit.SECONDS
						.toMillis(((k) d.get(0)).y);
				// only the first pending task arms the alarm
				if (alarmDelay > 0L && d.size() == 1) {
					a.b("SocketManager|add : " + task.toString() + " --- "
							+ task.c.getClass().getSimpleName()
							+ " set alarm delay = "
							+ (alarmDelay + com.igexin.a.a.d.e.v));
					// Later adds leave the alarm as already set; a(String) arms it again after
					// each run, at now + alarmDelay + e.v.
					com.igexin.a.a.b.c.c().b(now + alarmDelay + com.igexin.a.a.d.e.v);
				}
			}
		} else {
			task.o();
		}

	}

	private void startReader(Socket socket) throws IOException {
		// The listener and f are shared with the writer; a later a(listener) call also updates
		// h.j.
		h = new j(new m(socket.getInputStream()), listener, f);
		h.a(new f(this));
		com.igexin.a.a.b.c.c().a(h, true);
	}

	private void startWriter(Socket socket) throws IOException {
		i = new l(new n(socket.getOutputStream()), listener, f);
		i.a(new g(this));
		com.igexin.a.a.b.c.c().a(i, true);
	}

	final void e() {
		a.b("SocketManager | tcp is disconnect, wake up, reconnect tcp");
		j = new c(new e(this));
		com.igexin.a.a.b.c.c().a(j, true);
	}

	/**
	 * Calls h() on j, i and h, then a() on the writer's and reader's inner objects, and closes the
	 * socket. Each failure is swallowed so later steps still run; the fields stay set until
	 * release().
	 */
	final void f() {
		if (j != null) {
			j.h();
		}

		if (i != null) {
			i.h();
			if (i.j != null) {
				try {
					i.j.a();
				} catch (Exception ex) {
					;
				}
			}
		}

		if (h != null) {
			h.h();
			if (h.i != null) {
				try {
					h.i.a();
				} catch (Exception ex) {
					;
				}
			}
		}

		if (socket != null) {
			try {
				if (!socket.isClosed()) {
					socket.close();
				}
			} catch (Exception ex) {
				;
			}
		}

	}

	final void g() {
		if (!k) {
			k = true;
			release();
			com.igexin.push.core.a.e.a().b(false);
		}

	}

	private void release() {
		if (i != null) {
			i.j = null;
			i = null;
		}

		if (h != null) {
			h.i = null;
			h = null;
		}

		j = null;
		socket = null;
		f = null;
	}

	final boolean i() {
		// True when j, h and i are each null or have e set; handler cases 3, 4 and 5 use it to
		// choose g() over f() or to reconnect.
		return (j == null || j.e)
				&& (h == null || h.e)
				&& (i == null || i.e);
	}

	final boolean j() {
		return socket != null && !socket.isClosed();
	}

	/**
	 * Cancels the alarm, then finishes and drops every timed and queued task. It uses the
	 * singleton instance, not necessarily this instance.
	 */
	final void k() {
		com.igexin.a.a.b.c.c().f();
		a.b("SocketManager|cancel alrm +++");
		synchronized (timerLock) {
			if (!d.isEmpty()) {
				Iterator timerTasks = d.iterator();

				while (timerTasks.hasNext()) {
					k task = (k) timerTasks.next();
					task.o();
				}

				d.clear();
			}
		}

		if (!instance.c_3.isEmpty()) {
			Iterator queuedTasks = instance.c_3.iterator();

			while (queuedTasks.hasNext()) {
				k task = (k) queuedTasks.next();
				task.o();
			}

			instance.c_3.clear();
		}

	}

	public void a(k task) {
		try {
			a_3.lock();
			c_3.offer(task);
			// lock() is inside the try, so a failure there still reaches unlock(), whose own
			// exception is swallowed.
			b.signalAll();
		} catch (Exception ex) {
			a.b("SocketManager|add socket task : " + ex.toString());
		} finally {
			try {
				a_3.unlock();
			} catch (Exception ex) {
				;
			}

		}

	}

	public void a(com.igexin.a.a.b.b listener) {
		this.listener = listener;
		if (h != null) {
			h.j = listener;
		}

		if (i != null) {
			i.i = listener;
		}

	}

	/**
	 * Scans timed tasks and lowers alarmDelay to the smallest delay left. The first timed-out task is
	 * finished and removed, which causes a disconnect. Otherwise the head task is finished, handed
	 * to the scheduler and removed, and the alarm is set again if tasks remain.
	 */
	public void a(String className) {
		long now = System.currentTimeMillis();
		synchronized (timerLock) {
			a.b("2.8SocketManager|class : " + className + " arrive---");
			Iterator iterator = d.iterator();

			boolean timedOut;
			while (true) {
				if (iterator.hasNext()) {
					k task = (k) iterator.next();
					// Example: with alarmDelay 30000 and remaining delays 12000 and 5000, it ends
					// at 5000; a stored value below zero is always replaced.
					if (!task.D.a(now, task)) {
						long delay = task.D.b(now, task);
						if (alarmDelay < 0L || alarmDelay > delay) {
							alarmDelay = delay;
						}
						continue;
					}

					task.o();
					// The loop stops at the first timed-out task, so tasks after it are not
					// scanned on this pass.
					task.D.a(task);
					iterator.remove();
					timedOut = true;
					break;
				}

				timedOut = false;
				break;
			}

			com.igexin.a.a.b.c.c().f();
			if (timedOut) {
				a.b("2.8SocketManager|remove timer task, time out");
				d();
			} else {
				int size;
				if (d.size() > 0) {
					k first = (k) d.get(0);
					first.o();
					com.igexin.a.a.b.c.c().a(first);
					d.remove(first);
					a.b("2.8SocketManager|remove : " + first.toString() + " -- "
							+ first.c.getClass().getSimpleName());
				}

				size = d.size();
				a.b("2.8SocketManagerremove timer task, timerTask size = "
						+ size);
				// With no tasks left, the alarm stays cancelled until an add on an empty list arms
				// it again.
				if (size > 0 && alarmDelay > 0L) {
					a.b("SocketManager|time task list not empty, set alarm delay = "
							+ alarmDelay);
					com.igexin.a.a.b.c.c().b(now + alarmDelay
							+ com.igexin.a.a.d.e.v);
				}
			}

		}
	}

	public synchronized void a(boolean reconnect) {
		Message message = Message.obtain();
		message.obj = reconnect;
		message.what = 5;
		n.sendMessage(message);
	}

	public synchronized void b() {
		n.sendEmptyMessage(4);
	}

	public void c() {
		n.sendEmptyMessage(0);
	}

	public synchronized void d() {
		a.b("SocketManager|alarm timeout, disconnect tcp #########");
		n.sendEmptyMessage(4);
	}
}
