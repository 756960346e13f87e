/*
 * Registers activity lifecycle callbacks on the Application. Each callback is wrapped in a
 * LifecycleCallbacksWrapper, and the wrapper is also kept in a set. registerCallbacks returns
 * false and registers nothing when no Application was given.
 */
package io.fabric.sdk.android;

import android.annotation.TargetApi;
import android.app.Application;

import java.util.HashSet;
import java.util.Set;

class LifecycleCallbacksRegistrar {
    private final Set registeredCallbacks;
    private final Application application;

    LifecycleCallbacksRegistrar(Application application) {
        this.registeredCallbacks = new HashSet();
        this.application = application;
    }

    /**
     * Application's activity lifecycle registration exists only from API 14 on.
     */
    @TargetApi(14)
    final boolean registerCallbacks(LifeCycleCallbackManager.Callbacks callbacks) {
        boolean registered;
        if(this.application != null) {
            LifecycleCallbacksWrapper wrapper = new LifecycleCallbacksWrapper(this, callbacks);
            this.application.registerActivityLifecycleCallbacks(wrapper);
            this.registeredCallbacks.add(wrapper);
            registered = true;
        } else {
            registered = false;
        }

        return registered;
    }
}
