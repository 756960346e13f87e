/*
 * Receives the licensing check's outcome and only logs it: allow logs the reason, dontAllow words
 * Policy.RETRY apart from other refusals, and applicationError logs the error code. Nothing else
 * is done with the result.
 */
package com.android.calendar;

import android.util.Log;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

class LicenseResultCallback implements LicenseCheckerCallback {
    @Override
    public void allow(int reason) {
        Log.e("LOG", "Not a pirate: " + reason);
    }

    @Override
    public void dontAllow(int reason) {
        if (reason == Policy.RETRY) {
            Log.e("LOG", "could be  a pirate: " + reason);
        } else {
            Log.e("LOG", "Is a pirate: " + reason);
        }
    }

    @Override
    public void applicationError(int errorCode) {
        Log.e("LOG", "could be  a pirate: " + errorCode);
    }
}
