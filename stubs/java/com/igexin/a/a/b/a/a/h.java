/*
 * Stand-in for a Getui push SDK internal class, only what SocketManager (d.java) and its handler
 * (i.java) in src/main/java/com/igexin/a/a/b/a/a use; plain, there is no push connection.
 * h: orders timed tasks by their delay y, shortest first.
 */
package com.igexin.a.a.b.a.a;

import java.util.Comparator;

class h implements Comparator<k> {
    final d a;

    h(d manager) {
        a = manager;
    }

    @Override
    public int compare(k left, k right) {
        return left.y < right.y ? -1 : (left.y == right.y ? 0 : 1);
    }
}
