/*
 * Stand-in for a Getui push SDK internal class, only what SocketManager (d.java) and its handler
 * (i.java) in src/main/java/com/igexin/a/a/b/a/a use; plain, there is no push connection.
 * l: the writer worker over the socket's output (j), reporting to the listener i; h() stops it.
 */
package com.igexin.a.a.b.a.a;

class l {
    n j;
    com.igexin.a.a.b.b i;
    final com.igexin.a.a.b.d a;
    g b;
    boolean e;

    l(n output, com.igexin.a.a.b.b listener, com.igexin.a.a.b.d d) {
        j = output;
        i = listener;
        a = d;
    }

    void a(g callback) {
        b = callback;
    }

    void h() {
        e = true;
    }
}
