package net.ot24.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Test-only stand-in for the native library libot24_paho, which can't be had: a Robolectric
 * shadow of PahoJni whose native methods hand on to the Eclipse Paho Java client, and whose client
 * callbacks call PahoJni's connectionLost, messageArrived and deliveryComplete. Each call returns 0
 * on success, else the MqttException's reason code (-1 for other failures).
 * System.loadLibrary in PahoJni's static initializer is a no-op under Robolectric.
 */
@Implements(value = PahoJni.class, isInAndroidSdk = false)
public class ShadowPahoJni {
    @RealObject PahoJni real;
    MqttClient client;

    interface Call {
        void run() throws Exception;
    }

    static int code(Call call) {
        try {
            call.run();
            return 0;
        } catch(MqttException e) {
            return e.getReasonCode() != 0 ? e.getReasonCode() : -1;
        } catch(Exception e) {
            return -1;
        }
    }

    @Implementation
    protected static int loadNative(int id) {
        return 0;
    }

    @Implementation
    protected int initNative(String address, String clientId) {
        return code(() -> {
            client = new MqttClient(address, clientId, new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                public void connectionLost(Throwable cause) {
                    real.connectionLost(String.valueOf(cause));
                }
                public void messageArrived(String topic, MqttMessage message) {
                    real.messageArrived(topic, message.getPayload());
                }
                public void deliveryComplete(IMqttDeliveryToken token) {
                    real.deliveryComplete(token.getMessageId());
                }
            });
        });
    }

    @Implementation
    protected void closeNative() {
        code(() -> client.close());
    }

    @Implementation
    protected int connectNative(String account, String pwd, int keepAlive, int cleanSesion) {
        return code(() -> {
            MqttConnectOptions opts = new MqttConnectOptions();
            opts.setUserName(account);
            opts.setPassword(pwd.toCharArray());
            opts.setKeepAliveInterval(keepAlive);
            opts.setCleanSession(cleanSesion != 0);
            client.connect(opts);
        });
    }

    @Implementation
    protected int disconnectNative() {
        return code(() -> client.disconnect());
    }

    @Implementation
    protected int isConnectedNative() {
        return client != null && client.isConnected() ? 1 : 0;
    }

    @Implementation
    protected int subscribeNative(String sub, int qos) {
        return code(() -> client.subscribe(sub, qos));
    }

    /**
     * The last argument is taken as the retained flag (PushFsm passes 0).
     */
    @Implementation
    protected int publishNative(String topic, String payload, int qos, int count) {
        return code(() -> client.publish(topic, payload.getBytes(), qos, count != 0));
    }
}
