/*
 * Keeps a push connection alive with a hierarchical state machine driven by queued messages.
 * Public calls post API_* messages, a connectivity receiver posts MSG_NET_* events, and states
 * post CMD_* messages to themselves. Each path moves between sleeping, creating a PahoJni client,
 * connecting and subscribing with retries, and idling with periodic pings. The client in mClient
 * and the profile in mP are shared by the states. mClient is built on entry to RunState and
 * released when the machine leaves RunState's subtree. API_EXIT moves the machine to halting,
 * which ends by killing the process.
 */
package net.ot24.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.os.Process;

import net.ot24.mqtt.PahoJni;
import net.ot24.util.NetUtils;
import net.ot24.util.State;
import net.ot24.util.StateMachine;

class PushFsm extends StateMachine {
    static final String TAG = "PushFsm";
    void logd(String msg) {
        PushLog.d(TAG, msg);
    }
    void logd(String tag, String msg) {
        PushLog.d(TAG, tag+":"+msg);
    }
    void loge(String tag, String msg) {
        PushLog.e(TAG, tag+":"+msg);
    }

    /**
     * Public API requests, queued by start, ping, reconnect and destroy. The 100, 200 and 300
     * ranges separate API, internal command and network/connection messages.
     */
    static final int API_START = 100+0;
    static final int API_EXIT = 100+1;
    static final int API_PING = 100+2;
    static final int API_RECONNECT = 100+3;


    static final int CMD_RUN = 200;
    static final int CMD_REG = 201;
    static final int CMD_KEEP_ALIVE = 202;


    /**
     * Network events sent by DefaultState's connectivity receiver. MSG_CONN_OFF comes from
     * IdleState when the client reports a lost connection.
     */
    static final int MSG_NET_ON = 300+0;
    static final int MSG_NET_OFF = 300+1;
    static final int MSG_NET_SWITCH = 300+2;

    static final int MSG_CONN_OFF = 300+3;

    /**
     * Created in RunState.handleRun and disconnected, closed and nulled in RunState.exit, so it
     * exists only while RunState or one of its child states is active.
     */
    PahoJni                                mClient; 
    Context                                mCtx;       


    DefaultState                           mDefaultState = new DefaultState();
    ExitState                              mExitState = new ExitState();

    SleepState                             mSleepState = new SleepState();
    RunState                               mRunState = new RunState();
    RegState                               mRegState = new RegState();
    OffState                               mOffState = new OffState();
    IdleState                              mIdleState = new IdleState();

    /**
     * Keeps the application context, which is used to register the connectivity receiver and read
     * network status. The machine starts at once in DefaultState, before any profile is supplied.
     */
    public PushFsm(Context ctx) {
        super("PushFsm");
        mCtx = ctx.getApplicationContext();
        prepareStates();
        startFsm();
    }

    /**
     * DefaultState is the root, with ExitState, SleepState and RunState under it, and OffState,
     * RegState and IdleState under RunState. Moving from any RunState child to SleepState
     * therefore runs RunState.exit and releases the client.
     */
    void prepareStates(){
        addState(mDefaultState);

        addState(mExitState, mDefaultState);

        addState(mSleepState, mDefaultState);
        addState(mRunState, mDefaultState);

            addState(mOffState, mRunState);
            addState(mRegState, mRunState);
            addState(mIdleState, mRunState);
        
        setInitialState(mDefaultState);
    }

    PushProfile mP = null;


    /**
     * The profile is stored before API_START is queued, because the states read host, token, user,
     * password and subscriptions from mP when they handle later messages.
     */
    public void start(PushProfile profile) {
        mP = profile;
        sendMessage(API_START);
    }

    public void ping() {
        logd("ping");
        sendMessage(API_PING);
    }

    public void reconnect() {
        logd("reconnect");
        sendMessage(API_RECONNECT);
    }

    public void destroy() {
        logd("destroy");
        sendMessage(API_EXIT);
    }

    @Override
    protected void onHalting() {
        logd("onHalting");
        quit();
    }

    @Override
    protected void onQuitting() {
        // Kills the whole process once the machine has quit, so destroy() ends with the process
        // gone.
        logd("onQuitting");
        Process.killProcess(Process.myPid());
    }

    /**
     * Entered from DefaultState on API_EXIT. It moves straight to halting, where onHalting quits,
     * and swallows every message meanwhile.
     */
    class ExitState extends State {
        @Override
        public void enter() {
            logd("ExitState", "enter");
            transitionToHaltingState();
        }

        @Override
        public boolean processMessage(Message msg) {
            return true;
        }

        @Override
        public void exit() {
            logd("ExitState", "exit");
        }
    }		

    class DefaultState extends State {
        int lastNetType = 0;

        BroadcastReceiver netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleNetbroadcast(intent);
            }
        };

        /**
         * Example: moving from wifi to mobile changes the type and sends MSG_NET_SWITCH, while a
         * broadcast with an unchanged type sends MSG_NET_ON or MSG_NET_OFF depending on current
         * connectivity. No network maps to 0, which is also ConnectivityManager.TYPE_MOBILE, so
         * losing a mobile connection reads as the same type and yields MSG_NET_OFF.
         */
        void handleNetbroadcast(Intent intent) {
            int newType = getCurrentNetType();
            if(lastNetType != newType) {
                lastNetType = newType;
                sendMessage(MSG_NET_SWITCH);
            } else  {
                if(NetUtils.isConnected(mCtx))
                    sendMessage(MSG_NET_ON);
                else
                    sendMessage(MSG_NET_OFF);
            }
        }

        int getCurrentNetType() {
            ConnectivityManager conn =  (ConnectivityManager)mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conn.getActiveNetworkInfo();
            return info != null ?info.getType() : 0;
        }

        @Override
        public void enter() {
            // Seeds lastNetType before registering, so the first broadcast is compared against the
            // network present at start.
            lastNetType = getCurrentNetType();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mCtx.registerReceiver(netReceiver, filter);
        }
        
        @Override
        public void exit() {
            mCtx.unregisterReceiver(netReceiver);
        }

        @Override
        public boolean processMessage(Message msg) {
            logd("DefaultState", "processMessage:"+msg);
            // Child states report API_EXIT as unhandled, leaving it to this branch. API_START and
            // API_RECONNECT choose RunState or SleepState by current connectivity.
            switch (msg.what) {
                case API_START:
                case API_RECONNECT:
                    if(NetUtils.isConnected(mCtx))
                        transitionTo(mRunState);    
                    else 
                        transitionTo(mSleepState);
                    break;
                case API_EXIT:
                    transitionTo(mExitState);
                    break;
                default:
                    loge("DefaultState", "Error! unhandled message"+msg);
                    return false;
            }
            return true;
        }
    } 



    class SleepState extends State {
        @Override
        public void enter() {
            logd("SleepState", "enter");
        }


        @Override
        public boolean processMessage(Message msg) {
            logd("SleepState", "processMessage:"+msg);
            boolean res = true;
            // Every accepted case falls through to the MSG_NET_OFF break. If connectivity is
            // present the machine moves to RunState; otherwise it stays here. MSG_CONN_OFF and the
            // CMD_* messages reach the default branch.
            switch (msg.what) {
                case MSG_NET_ON:              
                case API_START:
                case API_RECONNECT:
                case API_PING:
                case MSG_NET_SWITCH:
                    if(NetUtils.isConnected(mCtx))
                        transitionTo(mRunState);
                case MSG_NET_OFF:
                    break;
                default:
                    loge("SleepState", "Error! unhandled message"+msg);
                    res = false;
                    break;
            }
            return res;
        }

        @Override
        public void exit() {
            logd("SleepState", "exit");
        }




    }  

    class RunState extends State {
        @Override
        public void enter() {
            logd("RunState", "enter");
            // Re-checks connectivity, since the network may have dropped before entry. Otherwise
            // it posts CMD_RUN, so the client is created while a message is being processed.
            if(!NetUtils.isConnected(mCtx))
                transitionTo(mSleepState);
            else
                sendMessage(obtainMessage(CMD_RUN));
        }


        @Override
        public boolean processMessage(Message msg) {
            logd("RunState", "processMessage:"+msg);
            boolean res = true;
            switch (msg.what) {
                case CMD_RUN:                  
                    handleRun(msg);
                    break;
                case MSG_NET_SWITCH:
                    if(!NetUtils.isConnected(mCtx))
                        transitionTo(mSleepState);
                    break;
                case MSG_NET_OFF:
                    transitionTo(mSleepState);
                    break;
                case MSG_NET_ON:                    
                    // Deferred here rather than handled.
                    deferMessage(msg);
                    break;
                case API_START:
                case API_RECONNECT:
                    //no op
                    break;
                default:
                    loge("RunState", "Error! unhandled message"+msg);
                    res = false;
                    break;
            }
            return res;
        }

        @Override
        public void exit() {
            logd("RunState", "exit");
            // Disconnect and close are attempted in separate try blocks, so a failing disconnect
            // still lets close run. mClient is nulled either way, so the next entry into RunState
            // builds a new client.
            if(mClient != null) {
                try {
                    mClient.disconnect();
                } catch(Exception e) {
                    loge("RunState", ""+e);
                }
                try {
                    mClient.close();
                } catch(Exception e) {
                    loge("RunState", ""+e);
                }
            }
            mClient = null;
        }

        /**
         * The profile's token is passed as the client id. If init fails the machine goes to
         * SleepState, and later network or API messages there lead back through RunState.
         */
        void handleRun(Message msg) {
            try {
                mClient = new PahoJni();
                mClient.init(mP.getHost(), mP.getToken());
                transitionTo(mRegState);
            } catch(Exception e) {
                loge("RunState", e.toString());
                transitionTo(mSleepState);
            }
        }
    }  


    class OffState extends State {
        @Override
        public void enter() {
            logd("OffState", "enter");
        }

        @Override
        public boolean processMessage(Message msg) {
            logd("OffState", "processMessage:"+msg);
            boolean res = true;
            switch (msg.what) {
                case MSG_NET_ON:
                    transitionTo(mRegState);
                    break;
                case MSG_NET_SWITCH:
                    if(NetUtils.isConnected(mCtx))
                        transitionTo(mRegState);
                    break;
                case MSG_NET_OFF:
                    break;
                case API_START:
                case API_PING:
                case API_RECONNECT:
                    transitionTo(mRunState); //clean old client
                    break;
                default:
                    loge("OffState", "Error! unhandled message"+msg);
                    res = false;
            }
            return res;
        }

        @Override
        public void exit() {
            logd("OffState", "exit");
        }
    }           

    class RegState extends State {
        /**
         * Counts failed connect-or-subscribe attempts. It is reset on enter and exit, so each
         * visit starts with a fresh count.
         */
        int tryRegCount = 0;

        @Override
        public void enter() {
            logd("RegState", "enter");
            tryRegCount = 0;
            sendMessage(CMD_REG);
        }

        @Override
        public void exit() {
            logd("RegState", "exit");
            tryRegCount = 0;
            // Drops a pending delayed retry so it cannot arrive after the machine has left
            // RegState.
            removeMessages(CMD_REG);
        }
            


        @Override
        public boolean processMessage(Message msg) {
            logd("RegState", "processMessage:"+msg);
            boolean res = true;
            switch (msg.what) {
                case CMD_REG:
                    handleReg(msg);
                    break;
                // Ignored because registration is already running or retrying.
                case MSG_NET_ON: 
                case API_RECONNECT:
                case API_START:
                    break;

                case MSG_NET_SWITCH:
                    if(!NetUtils.isConnected(mCtx))
                        transitionTo(mOffState);
                    break;
                case MSG_NET_OFF:
                    transitionTo(mOffState); 
                    break;
                
                default:
                    loge("RegState", "Error! unhandled message"+msg);
                    res = false;
                    break;
            }
            return res;
        }

        /**
         * Traced: failures at counts 0, 1, 2 and 3 each schedule a retry 3000 ms later, so four
         * connect attempts run. The fifth CMD_REG sees 4 > 3 and moves to OffState, which waits
         * for a network event or an API call.
         */
        void handleReg(Message msg) {
            if(!NetUtils.isConnected(mCtx))
            {
                transitionTo(mOffState); 
                return;
            }

            if(tryRegCount > 3) {
                transitionTo(mOffState);
                return;
            }

            // Keep-alive value passed to connectNative: 180 on wifi, 300 on a fast connection, 600
            // otherwise. cleanSession is passed as 0.
            int keepAlive = 600;
            if(NetUtils.isConnectedWifi(mCtx))
                keepAlive = 180;
            else if(NetUtils.isConnectedFast(mCtx))
                keepAlive = 300;          
            logd("keepAlive", ""+keepAlive);
            try {
                // Connect and subscribe share one try, so a subscribe failure also counts as a
                // failed attempt and leads to another connect with the same client.
                mClient.connect(mP.getUser(), mP.getPwd(), keepAlive, 0);
                mClient.subscribe(mP.getSubscribes());
                transitionTo(mIdleState);
            } catch(Exception e) {
                loge("RegState", e.toString());
                tryRegCount++;
                sendMessageDelayed(CMD_REG, 3000);
            }
        }
    }  

    /**
     * Active while connected. It is also the client's listener, so PahoJni callbacks reach it on
     * the calling thread with PahoJni's lock held.
     */
    class IdleState extends State implements PahoJni.Listener {
        /**
         * 120000 ms between scheduled pings.
         */
        final int keepAliveTime = 2*60*1000;
        

        @Override
        public void enter() {
            logd("IdleState", "enter");
            // Setting the listener also flushes messages that PahoJni queued before this point.
            mClient.setListener(mIdleState);
            keepAlive();
            keepAliveCount = 0;
            scheduleKeepAlive();
        }
        
        
        /**
         * Publishes the token to /ping at QoS 0. A failure is only logged and does not change
         * state.
         */
        void keepAlive() {
            try {
                logd("keepAlive");
                mClient.publish("/ping", mP.getToken(), 0, 0);    
            } catch(Exception e) {    
                loge("IdleState", "ping fail:"+e.toString());          
            }
        }

        //keep alive here;
        final int keepAliveCountMax = 5;
        int keepAliveCount = 0;
        /**
         * After enter resets keepAliveCount to 0, each call schedules the next CMD_KEEP_ALIVE and
         * increments the count. Counts 0 through 5 schedule, so six timed pings two minutes apart
         * follow the one sent on enter. At 6 the chain stops until IdleState is entered again.
         */
        void scheduleKeepAlive() {
            if(!isKeepAliveContinue()) {
                cancelKeepAlive();
            } else {
                sendMessageDelayed(CMD_KEEP_ALIVE, keepAliveTime);
                keepAliveCount++;
            }
        }

        boolean isKeepAliveContinue() {
            return keepAliveCount <= keepAliveCountMax;
        }

        void cancelKeepAlive() {
            removeMessages(CMD_KEEP_ALIVE);
        }

        /////keep alive end;

        @Override
        public void connectionLost(String cause) {
            logd("IdleState", "connectionLost:"+cause);
            // Handled on the machine's thread as a move to RegState, which reconnects with the
            // existing client.
            sendMessage(MSG_CONN_OFF);
        }

        @Override
        public void messageArrived(String topic, byte[] payload) {
            logd("messageArrived", "topic:"+topic);
            // PushHandler runs later on the state machine's handler thread, outside PahoJni's
            // lock. Its exceptions are caught and logged there.
            getHandler().post(new Runnable(){
                @Override
                public void run(){
                    try{
                        PushHandler.handle(mCtx, topic, payload);
                    }catch(Exception e){
                        loge("IdleState", "PushHandler:"+e);
                    }
                }
            });
        }

        @Override
        public void deliveryComplete(int token) {
            logd("deliveryComplete");
        }              

        @Override
        public void exit() {
            logd("IdleState", "exit");
            // Clears pending pings and any queued MSG_CONN_OFF so neither fires in the next state.
            // It then detaches the listener, so later messages queue inside PahoJni.
            cancelKeepAlive();
            removeMessages(MSG_CONN_OFF);
            PushSupervisor.start(mCtx);
            mClient.setListener(null);
        }

        @Override
        public boolean processMessage(Message msg) {
            logd("IdleState", "processMessage:"+msg);
            boolean res = true;
            switch (msg.what) {
                case MSG_CONN_OFF:
                    transitionTo(mRegState);
                    break;
                case CMD_KEEP_ALIVE:
                    keepAlive();
                    scheduleKeepAlive();
                    break;
                case MSG_NET_ON:
                case API_START:
                    break;
                case MSG_NET_SWITCH:
                    if(!NetUtils.isConnected(mCtx))
                        transitionTo(mSleepState);
                    break;
                case MSG_NET_OFF:
                    transitionTo(mOffState);
                    break;
                // Sends an extra ping without touching the scheduled chain or its count.
                case API_PING:
                case API_RECONNECT:
                    keepAlive();
                    break;
                default:
                    loge("IdleState", "Error! unhandled message"+msg);
                    res = false;
                    break;
            }
            return res;
        }
    }  



}
