/*
 * Stand-in for a Getui push SDK internal class, only what SocketManager (d.java) and its handler
 * (i.java) in src/main/java/com/igexin/a/a/b/a/a use; plain, there is no push connection.
 * k: a socket task. y is its time limit in seconds (0 = untimed), c what it carries, D how its
 * time limit is checked; b(long) notes when it was armed, o() finishes it.
 */
package com.igexin.a.a.b.a.a;

public class k {

    /** How a timed task's limit is checked (name ours). */
    public interface Deadline {
        /** true when task has run out of time at now. */
        boolean a(long now, k task);

        /** ms left at now. */
        long b(long now, k task);

        /** called once the task ran out of time. */
        void a(k task);
    }

    public int y;
    public Object c;
    public Deadline D;
    long a;
    boolean b;

    void b(long now) {
        a = now;
    }

    void o() {
        b = true;
    }
}
