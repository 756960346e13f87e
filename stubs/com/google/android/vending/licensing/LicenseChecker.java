// Stand-in for the licensing library's LicenseChecker. There is no licence server here: every
// check is refused. Not the library's code.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Ignores key and policy; the library throws IllegalArgumentException on an undecodable key.
     */
    public LicenseChecker(Context context, Policy policy, String publicKey) {
    }

    /** Always answers dontAllow(Policy.NOT_LICENSED), on the main thread; never allow. */
    public void checkAccess(final LicenseCheckerCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
