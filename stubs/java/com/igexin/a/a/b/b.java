/*
 * Stand-in for a Getui push SDK internal class, only what SocketManager (d.java) and its handler
 * (i.java) in src/main/java/com/igexin/a/a/b/a/a use; plain, there is no push connection.
 * b: the type of the listener the SocketManager hands to its reader and writer.
 */
package com.igexin.a.a.b;

public interface b {
}
