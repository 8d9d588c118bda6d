/*
 * Runs the push state machine started by PushSupervisor against an embedded Moquette broker, with
 * the network state faked through ShadowConnectivityManager. Each test saves a PushProfile
 * pointing at the broker, then drives the main looper and the FSM's own looper with settle. It
 * reads the states entered from PushFsm's debug log lines ending in ":enter". Logs are counted per
 * level, and enters also clears ShadowLog, so counts and state lists cover only what happened
 * since the last enters call.
 */
package net.ot24.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import io.moquette.broker.Server;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PushFsmTest {
    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * A new broker per test instance; setUp starts it and tearDown stops it.
     */
    Server broker = new Server();
    String url;

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    @Before public void setUp() throws Exception {
        // The FSM is held in a static field, so it is reset here; this lets PushSupervisor.start
        // build a new one and keeps tearDown from acting on another test's FSM.
        PushSupervisor.sFsm = null;
        int port = freePort();
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "" + port);
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        broker.startServer(p);
        url = "tcp://127.0.0.1:" + port;
        // Saved before start, so the FSM reads this broker's address from the profile.
        save(url);
        net(ConnectivityManager.TYPE_WIFI, true);
    }

    @After public void tearDown() throws Exception {
        if (PushSupervisor.sFsm != null) {
            PushSupervisor.sFsm.quit();
            // Waits up to 5 s for the FSM's looper thread to end, so it cannot keep running into
            // the next test.
            PushSupervisor.sFsm.getHandler().getLooper().getThread().join(5000);
        }
        broker.stopServer();
    }

    PushProfile save(String host) {
        PushProfile p = new PushProfile();
        p.setHost(host); p.setUser("u"); p.setPwd("p"); p.setToken("tok"); p.setTopic("news");
        p.save(ctx);
        return p;
    }

    /** type -1: no active network. */
    void net(int type, boolean up) {
        NetworkInfo.State s = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // A negative type sets no active network; otherwise a network of the given type is
        // reported as connected or disconnected.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(s.name()), type, 0, true, s));
        // The broadcast and settle let the FSM react to the change before the caller checks
        // enters.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    ShadowLooper looper() {
        return shadowOf(PushSupervisor.sFsm.getHandler().getLooper());
    }

    void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // The FSM's looper is idled only once the FSM exists.
        if (PushSupervisor.sFsm != null) looper().idle();
    }

    void await(BooleanSupplier c) throws Exception {
        // Real time must pass because broker traffic runs on other threads; up to 250 × 20 ms = 5
        // s, settling both loopers each round.
        for (int i = 0; i < 250 && !c.getAsBoolean(); i++) { Thread.sleep(20); settle(); }
        assertTrue(c.getAsBoolean());
    }

    /** PushFsm's log lines at the given level since the last enters(). */
    List<String> logs(int level) {
        return ShadowLog.getLogsForTag(PushFsm.TAG).stream()
                .filter(l -> l.type == level).map(l -> l.msg).collect(Collectors.toList());
    }

    /** States entered since the last call. */
    List<String> enters() {
        List<String> r = logs(Log.DEBUG).stream().filter(m -> m.endsWith(":enter"))
                .map(m -> m.replace(":enter", "")).collect(Collectors.toList());
        ShadowLog.clear();
        return r;
    }

    /**
     * The state path from start to a registered, idle client with a working network.
     */
    static final List<String> TO_IDLE = Arrays.asList("RunState", "RegState", "IdleState");

    @Test public void pushEndToEnd() throws Exception {
        MqttClient other = new MqttClient(url, "other", null);
        other.connect();
        List<String> pings = new Vector<>();
        // Pings are collected on the broker client's thread, hence the synchronized Vector.
        other.subscribe("/ping", (t, m) -> pings.add(new String(m.getPayload())));
        List<String> got = new ArrayList<>();
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) {
                got.add(i.getStringExtra(PushHandler.EXTRA_TOPIC) + "=" + new String(i.getByteArrayExtra(PushHandler.EXTRA_PAYLOAD)));
            }
        }, new IntentFilter(PushHandler.ACTION_PUSH_MESSAGE));
        PushSupervisor.start(ctx);
        settle();
        assertEquals(TO_IDLE, enters());
        other.publish("/tok", "me".getBytes(), 1, false);
        other.publish("news", "hi".getBytes(), 1, false);
        // Both messages must arrive as broadcasts, one per topic, and the FSM must send one ping
        // carrying the token.
        await(() -> got.size() == 2 && pings.size() == 1);
        assertEquals(Arrays.asList("/tok=me", "news=hi"), got);
        assertEquals("tok", pings.get(0));
        other.disconnect();
    }

    @Test public void networkRules() throws Exception {
        // Started with no network, the FSM only goes to SleepState.
        net(-1, false);
        PushSupervisor.start(ctx);
        settle();
        assertEquals(Arrays.asList("SleepState"), enters());
        net(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(TO_IDLE, enters());
        // a switch to no network leaves Run and closes the client
        var client = PushSupervisor.sFsm.mClient;
        net(-1, false);
        assertEquals(Arrays.asList("SleepState"), enters());
        // Leaving Run must drop the FSM's client reference and disconnect the old client.
        assertNull(PushSupervisor.sFsm.mClient);
        assertFalse(client.isConnected());
        net(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(TO_IDLE, enters());
        // NET_OFF: Idle -> Off; IdleState.exit's API_START then renews Run, which sleeps offline
        net(ConnectivityManager.TYPE_WIFI, false);
        // A disconnected Wi-Fi network is still an active network, so this follows a different
        // path from no network.
        assertEquals(Arrays.asList("OffState", "RunState", "SleepState"), enters());
        net(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(TO_IDLE, enters());
    }

    @Test public void regRetriesEvery3sThenOff() throws Exception {
        // The free port is released, so every registration attempt is refused.
        save("tcp://127.0.0.1:" + freePort());
        PushSupervisor.start(ctx);
        settle();
        for (int i = 1; i <= 5; i++) {
            // Each 3 s step adds one RegState error until the fifth step, where no error is logged
            // and OffState is entered; enters clears the log every round.
            assertEquals(i < 5 ? 1 : 0, logs(Log.ERROR).stream().filter(m -> m.startsWith("RegState:")).count());
            assertEquals(i == 5, enters().contains("OffState"));
            looper().idleFor(Duration.ofSeconds(3));
        }
    }

    @Test public void keepAlivePingsSixTimesThenStops() throws Exception {
        PushSupervisor.start(ctx);
        settle();
        for (int i = 1; i <= 8; i++) {
            // Counts accumulate, since logs does not clear: one keepAlive after start, then one
            // per 120 s, stopping at 7.
            assertEquals(Math.min(i, 7), logs(Log.DEBUG).stream().filter("keepAlive"::equals).count());
            looper().idleFor(Duration.ofSeconds(120));
        }
        // reconnect and ping each add exactly one more keepAlive after the timer has stopped,
        // giving 8 and then 9.
        PushSupervisor.sFsm.reconnect();
        settle();
        assertEquals(8, logs(Log.DEBUG).stream().filter("keepAlive"::equals).count());
        PushSupervisor.sFsm.ping();
        settle();
        assertEquals(9, logs(Log.DEBUG).stream().filter("keepAlive"::equals).count());
    }

    @Test public void destroyHaltsAndQuits() throws Exception {
        PushSupervisor.start(ctx);
        settle();
        Thread t = PushSupervisor.sFsm.getHandler().getLooper().getThread();
        PushSupervisor.sFsm.destroy();
        t.join(5000);
        // destroy must end the FSM thread, unregister the connectivity receiver and kill the
        // process, which ShadowProcess records.
        assertFalse(t.isAlive());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test public void profileSaveRestore() {
        PushProfile a = new PushProfile(), b = save("h");
        a.restore(ctx);
        assertTrue(a.equals(b));
        // The subscriptions are the token with a leading "/", followed by the topic.
        assertArrayEquals(new String[] {"/tok", "news"}, a.getSubscribes());
        // equals must compare the password field too.
        b.setPwd("x");
        assertFalse(a.equals(b));
    }
}
