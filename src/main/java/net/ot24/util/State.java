package net.ot24.util;

import android.os.Message;

/**
 * One state of a StateMachine. processMessage returns false when the message is not handled, so
 * it goes on to the parent state.
 */
public class State {
    public void enter() {
    }

    public void exit() {
    }

    public boolean processMessage(Message msg) {
        return false;
    }
}
