/*
 * Stand-in for a Getui push SDK internal class, only what SocketManager (d.java) and its handler
 * (i.java) in src/main/java/com/igexin/a/a/b/a/a use; plain, there is no push connection.
 * c: the reconnect worker; g() tells whether it was stopped, h() stops it.
 */
package com.igexin.a.a.b.a.a;

class c {
    final e a;
    boolean e;

    c(e listener) {
        a = listener;
    }

    boolean g() {
        return e;
    }

    void h() {
        e = true;
    }
}
