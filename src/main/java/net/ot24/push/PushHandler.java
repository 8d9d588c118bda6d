package net.ot24.push;

import android.content.Context;
import android.content.Intent;

/**
 * Hands a push message to the app as a broadcast that stays within the app's package.
 */
public class PushHandler {
    public static final String ACTION_PUSH_MESSAGE = "net.ot24.push.MESSAGE";
    public static final String EXTRA_TOPIC = "topic";
    public static final String EXTRA_PAYLOAD = "payload";

    public static void handle(Context ctx, String topic, byte[] payload) {
        Intent intent = new Intent(ACTION_PUSH_MESSAGE);
        intent.setPackage(ctx.getPackageName());
        intent.putExtra(EXTRA_TOPIC, topic);
        intent.putExtra(EXTRA_PAYLOAD, payload);
        ctx.sendBroadcast(intent);
    }
}
