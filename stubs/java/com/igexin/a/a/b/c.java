/*
 * Stand-in for a Getui push SDK internal class, only what SocketManager (d.java) and its handler
 * (i.java) in src/main/java/com/igexin/a/a/b/a/a use; plain, there is no push connection.
 * c: the scheduler. a(worker, true) would run a worker and a(task) a finished task; here they are
 * only accepted. b(time) sets the alarm at that epoch ms, f() cancels it.
 */
package com.igexin.a.a.b;

import com.igexin.a.a.b.a.a.k;

public class c {
    private static c a;
    private long b;

    public static synchronized c c() {
        if (a == null) {
            a = new c();
        }
        return a;
    }

    public void a(Object worker, boolean start) {
    }

    public void a(k task) {
    }

    public synchronized void b(long time) {
        b = time;
    }

    public synchronized void f() {
        b = 0;
    }
}
