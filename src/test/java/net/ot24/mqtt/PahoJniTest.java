/*
 * Runs PahoJni against an embedded Moquette broker on a free local port. It connects, subscribes,
 * and has a second plain Paho client publish two messages before any listener is set. It then
 * checks that they were queued and are delivered in order once a listener is attached, and that
 * connecting after the broker has stopped throws with the Paho reason code.
 */
package net.ot24.mqtt;

import static org.junit.Assert.*;

import io.moquette.broker.Server;
import java.net.ServerSocket;
import java.util.*;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PahoJniTest {
    @Test public void queuesMessagesUntilListenerAndThrowsFailureCode() throws Exception {
        int port;
        // The socket is closed at once, so the broker can bind the port.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "" + port);
        // Persistence and telemetry are off, so the embedded broker stays in memory and makes no
        // outside calls.
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        Server broker = new Server();
        broker.startServer(p);
        String url = "tcp://127.0.0.1:" + port;
        PahoJni c = new PahoJni();
        c.init(url, "c");
        c.connect("u", "p", 60, 1);
        c.subscribe(new String[] {"t"});
        MqttClient other = new MqttClient(url, "other", null);
        other.connect();
        other.publish("t", "a".getBytes(), 1, false);
        other.publish("t", "b".getBytes(), 1, false);
        // Waits up to 250 × 20 ms = 5 s for both messages to reach mQueueMsg while no listener is
        // set.
        for (int i = 0; i < 250 && c.mQueueMsg.size() < 2; i++) Thread.sleep(20);
        List<String> got = new ArrayList<>();
        // Setting the listener must deliver the queued messages in arrival order before it
        // returns, since got is checked right after.
        c.setListener(new PahoJni.Listener() {
            public void connectionLost(String cause) {}
            public void messageArrived(String topic, byte[] packet) { got.add(topic + "=" + new String(packet)); }
            public void deliveryComplete(int token) {}
        });
        assertEquals(Arrays.asList("t=a", "t=b"), got);
        other.disconnect();
        c.disconnect();
        broker.stopServer();
        try {
            // The broker is stopped, so the connection fails with REASON_CODE_SERVER_CONNECT_ERROR
            // in the message.
            c.connect("u", "p", 60, 1);
            fail();
        } catch (Exception e) {
            assertEquals("connectNative fail:" + MqttException.REASON_CODE_SERVER_CONNECT_ERROR, e.getMessage());
        }
    }
}
