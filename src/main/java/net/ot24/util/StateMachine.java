package net.ot24.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A hierarchical state machine that runs on its own HandlerThread. A message goes to the current
 * state, then up the parents while each returns false. A transition asked for while a message is
 * handled, or inside enter() or exit(), runs after the step in progress.
 */
public class StateMachine {
    static final int SM_INIT = -1;
    static final int SM_QUIT = -2;

    final HandlerThread mThread;
    final Handler mHandler;
    final HashMap<State, State> mParents = new HashMap<State, State>();
    final ArrayList<State> mActive = new ArrayList<State>();   // root first
    final ArrayList<Message> mDeferred = new ArrayList<Message>();
    final State mHaltingState = new State();
    State mInitialState;
    State mDest;

    public StateMachine(String name) {
        mThread = new HandlerThread(name);
        mThread.start();
        mHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                StateMachine.this.handleMessage(msg);
            }
        };
    }

    void handleMessage(Message msg) {
        if(msg.what == SM_INIT) {
            mDest = mInitialState;
        } else if(msg.what == SM_QUIT) {
            exitTo(0);
            onQuitting();
            mThread.quit();
            return;
        } else {
            int i = mActive.size() - 1;
            while(i >= 0 && !mActive.get(i).processMessage(msg))
                i--;
        }
        while(mDest != null) {
            State dest = mDest;
            mDest = null;
            // The target and its inactive ancestors are entered; the target always is, even when active.
            ArrayList<State> enter = new ArrayList<State>();
            State s = dest;
            do {
                enter.add(0, s);
                s = mParents.get(s);
            } while(s != null && !mActive.contains(s));
            exitTo(s == null ? 0 : mActive.indexOf(s) + 1);
            for(State e : enter) {
                mActive.add(e);
                e.enter();
            }
            if(dest == mHaltingState)
                onHalting();
            for(int i = mDeferred.size() - 1; i >= 0; i--)
                mHandler.sendMessageAtFrontOfQueue(mDeferred.get(i));
            mDeferred.clear();
        }
    }

    /**
     * Exits the active states, leaf first, down to size states.
     */
    void exitTo(int size) {
        while(mActive.size() > size)
            mActive.remove(mActive.size() - 1).exit();
    }

    public void addState(State state) {
        addState(state, null);
    }

    public void addState(State state, State parent) {
        mParents.put(state, parent);
    }

    public void setInitialState(State state) {
        mInitialState = state;
    }

    /**
     * Enters the initial state and its ancestors, root first, on the machine's thread.
     */
    public void startFsm() {
        mHandler.sendEmptyMessage(SM_INIT);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Message obtainMessage(int what) {
        return mHandler.obtainMessage(what);
    }

    public void sendMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    public void sendMessageDelayed(int what, long delayMillis) {
        mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeMessages(int what) {
        mHandler.removeMessages(what);
    }

    /**
     * Keeps a copy of msg; after the next transition it goes back to the front of the queue.
     */
    public void deferMessage(Message msg) {
        Message copy = mHandler.obtainMessage();
        copy.copyFrom(msg);
        mDeferred.add(copy);
    }

    public void transitionTo(State state) {
        mDest = state;
    }

    /**
     * Exits every state, then calls onHalting().
     */
    public void transitionToHaltingState() {
        mDest = mHaltingState;
    }

    /**
     * Exits every state, calls onQuitting() and ends the machine's thread.
     */
    public void quit() {
        mHandler.sendEmptyMessage(SM_QUIT);
    }

    protected void onHalting() {
    }

    protected void onQuitting() {
    }
}
