/*
 * Wraps a native MQTT client reached through JNI. The static initializer loads the ot24_paho
 * library, and each public operation calls its native counterpart and turns a non-zero return code
 * into an Exception carrying that code. Inbound events arrive through the public connectionLost,
 * messageArrived and deliveryComplete methods, which forward to a Listener under mLock. Arriving
 * messages are queued first, so any that come before a listener is set are held and delivered in
 * arrival order once setListener is called.
 */
package net.ot24.mqtt;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.ot24.push.PushLog;

public class PahoJni
{
    public static interface Listener 
    {
        public abstract void connectionLost(String cause);
        public abstract void messageArrived(String topic, byte[] packet);
        public abstract void deliveryComplete(int token);
    }

    static class PushMessage
    {
        String topic;
        byte[] payload;
        public PushMessage(String topic, byte[] payload)
        {
            this.topic = topic;
            this.payload = payload;
        }
    }


    /**
     * Runs once at class load. An IllegalStateException from load() is wrapped in a
     * RuntimeException, and in either case the class fails to initialize.
     */
    static
    {
        try
        {
            System.loadLibrary("ot24_paho");
            load();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    static void load()
    {
        int res = loadNative(0);
        if(res != 0)
        {
            throw new IllegalStateException("PahoJni: loadNative return " + res);
        }
    }

    static native int loadNative(int id);



    /**
     * Holds messages that arrived while no listener was set; notifyListener drains it in FIFO
     * order.
     */
    ConcurrentLinkedQueue<PushMessage> mQueueMsg = new ConcurrentLinkedQueue<PushMessage>();

    /**
     * Guards mListener and serializes every listener callback, so each callback runs while this
     * lock is held.
     */
    final Object mLock = new Object();
    Listener mListener = null;

    public void setListener(Listener listener)
    {
        synchronized(mLock)
        {
            mListener = listener;
            notifyListener();
        }
    }
    
    /**
     * Callers hold mLock. With no listener the queue is left untouched. With a listener, each
     * queued message is polled and delivered in turn, and a null poll ends the loop.
     */
    void notifyListener()
    {
        if(mListener != null)
        {
            while(!mQueueMsg.isEmpty())
            {
                PushMessage m = mQueueMsg.poll();
                if(m == null) break;
                mListener.messageArrived(m.topic, m.payload);
            }
        }
    }


    public void init(String address, String clientId) throws Exception
    {
        int ret = initNative(address, clientId);
        if(ret != 0) throw new Exception("initNative fail:"+ret);
    }

    native int initNative(String address, String clientId);    

    public void close()
    {
        closeNative();
    }

    native void closeNative();

    public void connect(String account, String pwd, int keepAlive, int cleanSesion) throws Exception
    {
        int ret = connectNative(account, pwd, keepAlive, cleanSesion);
        if(ret != 0) throw new Exception("connectNative fail:"+ret);
    }
    native int connectNative(String account, String pwd, int keepAlive, int cleanSesion);

    public void disconnect() throws Exception
    {
        int ret = disconnectNative();
        if(ret != 0) throw new Exception("disconnectNative fail:"+ret);
    }

    native int disconnectNative();  

    /**
     * Any non-zero native result counts as connected.
     */
    public boolean isConnected()
    {
        return isConnectedNative() != 0;
    }
    native int isConnectedNative();

    public int connectionLost(String cause) {
        synchronized(mLock)
        {
            if(mListener != null)
                mListener.connectionLost(cause);
        }
        return 0;
    }

    /**
     * Queues the message first and then drains. With a listener set, this message is delivered
     * right after any older queued ones; without one, it waits for setListener.
     */
    public int messageArrived(String topic, byte[] payload) {
        PushLog.d("PahoJni.messageArrived", topic);
        synchronized(mLock)
        {
            mQueueMsg.add(new PushMessage(topic, payload));
            notifyListener();
        }
       return 0;
    }

    public int deliveryComplete(int token) {
        synchronized(mLock)
        {
            if(mListener != null)
                mListener.deliveryComplete(token);
        }
        return 0;
    }

    /**
     * Subscribes each topic at QoS 1 in array order and throws on the first non-zero code, so
     * topics after a failing one are never attempted. An empty array does nothing.
     */
    public void subscribe(String[] subs) throws Exception
    {
        for(String sub : subs)
        {
            int ret = subscribeNative(sub, 1);
            if(ret != 0)
                throw new Exception("subscribeNative fail:"+ret); 
        }
    }
    native int subscribeNative(String sub, int qos);

    public void publish(String topic, String payload, int qos, int count) throws Exception
    {
        int ret = publishNative(topic, payload, qos, count);
        if(ret != 0)
            throw new Exception("publishNative fail:"+ret); 
    } 
    native int publishNative(String topic, String payload, int qos, int count);

}
