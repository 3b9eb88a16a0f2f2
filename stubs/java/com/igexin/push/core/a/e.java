/*
 * Stand-in for a Getui push SDK internal class, only what SocketManager (d.java) and its handler
 * (i.java) in src/main/java/com/igexin/a/a/b/a/a use; plain, there is no push connection.
 * e: the push core's connection callbacks; b(false) = connection released, e(reconnect) = closed.
 * Nothing listens here.
 */
package com.igexin.push.core.a;

public class e {
    private static e a;

    public static synchronized e a() {
        if (a == null) {
            a = new e();
        }
        return a;
    }

    public void b(boolean connected) {
    }

    public void e(boolean reconnect) {
    }
}
