/*
 * Stand-in for a Getui push SDK internal class, only what SocketManager (d.java) and its handler
 * (i.java) in src/main/java/com/igexin/a/a/b/a/a use; plain, there is no push connection.
 * d: per-connection state given to the reader and writer; it holds nothing here.
 */
package com.igexin.a.a.b;

public class d {
    public d() {
    }
}
