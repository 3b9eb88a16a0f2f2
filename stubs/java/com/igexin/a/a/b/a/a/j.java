/*
 * Stand-in for a Getui push SDK internal class, only what SocketManager (d.java) and its handler
 * (i.java) in src/main/java/com/igexin/a/a/b/a/a use; plain, there is no push connection.
 * j: the reader worker over the socket's input (i), reporting to the listener j; h() stops it.
 */
package com.igexin.a.a.b.a.a;

class j {
    m i;
    com.igexin.a.a.b.b j;
    final com.igexin.a.a.b.d a;
    f b;
    boolean e;

    j(m input, com.igexin.a.a.b.b listener, com.igexin.a.a.b.d d) {
        i = input;
        j = listener;
        a = d;
    }

    void a(f callback) {
        b = callback;
    }

    void h() {
        e = true;
    }
}
