/*
 * Stand-in for a Getui push SDK internal class, only what SocketManager (d.java) and its handler
 * (i.java) in src/main/java/com/igexin/a/a/b/a/a use; plain, there is no push connection.
 * a: the SDK's log; b(msg) writes a debug line.
 */
package com.igexin.a.a.c;

import android.util.Log;

public class a {
    public static void b(String msg) {
        Log.d("Getui", msg);
    }
}
