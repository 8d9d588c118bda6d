package net.ot24.push;

import android.content.Context;

/**
 * How an app starts push: the saved PushProfile is restored and handed to the one PushFsm.
 */
public class PushSupervisor {
    static PushFsm sFsm = null;

    public static synchronized void start(Context ctx) {
        PushProfile profile = new PushProfile();
        profile.restore(ctx);
        if(sFsm == null)
            sFsm = new PushFsm(ctx);
        sFsm.start(profile);
    }
}
