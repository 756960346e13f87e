// Stand-in for the Fabric SDK's framework life-cycle wrapper that LifecycleCallbacksRegistrar
// registers: hands each Application.ActivityLifecycleCallbacks step on to a
// LifeCycleCallbackManager.Callbacks. Not the library's code.
package io.fabric.sdk.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class LifecycleCallbacksWrapper implements Application.ActivityLifecycleCallbacks {
    private final LifeCycleCallbackManager.Callbacks callbacks;

    LifecycleCallbacksWrapper(LifecycleCallbacksRegistrar owner,
            LifeCycleCallbackManager.Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        callbacks.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        callbacks.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        callbacks.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        callbacks.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        callbacks.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        callbacks.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        callbacks.onActivityDestroyed(activity);
    }
}
