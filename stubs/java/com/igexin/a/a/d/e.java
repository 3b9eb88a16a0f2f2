/*
 * Stand-in for a Getui push SDK internal class, only what SocketManager (d.java) and its handler
 * (i.java) in src/main/java/com/igexin/a/a/b/a/a use; plain, there is no push connection.
 * e: settings; v is the slack in ms added to every alarm.
 */
package com.igexin.a.a.d;

public class e {
    public static long v = 0;
}
