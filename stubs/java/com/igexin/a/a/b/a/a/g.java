/*
 * Stand-in for a Getui push SDK internal class, only what SocketManager (d.java) and its handler
 * (i.java) in src/main/java/com/igexin/a/a/b/a/a use; plain, there is no push connection.
 * g: a callback bound to the SocketManager; it carries nothing else.
 */
package com.igexin.a.a.b.a.a;

class g {
    final d a;

    g(d manager) {
        a = manager;
    }
}
