/*
 * Stand-in for a Getui push SDK internal class, only what SocketManager (d.java) and its handler
 * (i.java) in src/main/java/com/igexin/a/a/b/a/a use; plain, there is no push connection.
 * m: the socket's input stream; a() closes it.
 */
package com.igexin.a.a.b.a.a;

import java.io.IOException;
import java.io.InputStream;

class m {
    final InputStream b;

    m(InputStream in) {
        b = in;
    }

    void a() throws IOException {
        b.close();
    }
}
