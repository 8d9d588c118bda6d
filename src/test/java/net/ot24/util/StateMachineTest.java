/*
 * Builds a four-state hierarchy whose states append enter, exit and message events to a shared
 * log, sends four messages, runs the looper, then compares the whole log sequence.
 */
package net.ot24.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {
    /**
     * Shared by every state and filled in call order, so the assertion checks ordering as well as
     * content.
     */
    List<String> log = new ArrayList<>();

    class S extends State {
        final String n;
        S(String n) { this.n = n; }
        @Override public void enter() { log.add("+" + n); }
        @Override public void exit() { log.add("-" + n); }
        /**
         * Logs name plus message number, e.g. "a1".
         */
        @Override public boolean processMessage(Message m) { log.add(n + m.what); return true; }
    }

    /** Exits leaf first up to the common ancestor, enters top down; deferred messages come first, in order. */
    @Test public void transitionAndDeferral() {
        StateMachine sm = new StateMachine("t");
        S r = new S("r"), p = new S("p"), b = new S("b");
        S a = new S("a") {
            @Override public boolean processMessage(Message m) {
                super.processMessage(m);
                // Messages 1 and 2 are deferred and message 3 triggers the move to b, which is why
                // b logs 1 and 2 before 4 but never 3.
                if (m.what < 3) sm.deferMessage(m); else sm.transitionTo(b);
                return true;
            }
        };
        sm.addState(r);
        sm.addState(a, r);
        sm.addState(p, r);
        sm.addState(b, p);
        sm.setInitialState(a);
        sm.startFsm();
        for (int i = 1; i <= 4; i++) sm.sendMessage(i);
        // Runs the queued messages on the test thread so the log is complete before the assertion.
        shadowOf(sm.getHandler().getLooper()).idle();
        // r is an ancestor of both a and b, so only a exits and only p and b are entered.
        assertEquals(Arrays.asList("+r", "+a", "a1", "a2", "a3", "-a", "+p", "+b", "b1", "b2", "b4"), log);
        sm.quit();
    }
}
