/*
 * Stand-in for a Getui push SDK internal class, only what SocketManager (d.java) and its handler
 * (i.java) in src/main/java/com/igexin/a/a/b/a/a use; plain, there is no push connection.
 * n: the socket's output stream; a() closes it.
 */
package com.igexin.a.a.b.a.a;

import java.io.IOException;
import java.io.OutputStream;

class n {
    final OutputStream b;

    n(OutputStream out) {
        b = out;
    }

    void a() throws IOException {
        b.close();
    }
}
