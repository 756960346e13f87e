// Stand-in for the Fabric SDK's activity life-cycle callback holder. Not the library's code.
package io.fabric.sdk.android;

import android.app.Activity;
import android.os.Bundle;

public class LifeCycleCallbackManager {

    /** Told of every activity's life-cycle steps; each step does nothing unless overridden. */
    public abstract static class Callbacks {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
