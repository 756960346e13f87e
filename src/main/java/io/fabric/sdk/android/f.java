package io.fabric.sdk.android;

import android.annotation.TargetApi;
import android.app.Application;

import java.util.HashSet;
import java.util.Set;

class f {
    private final Set a;
    private final Application b;

    f(Application application) {
        this.a = new HashSet();
        this.b = application;
    }

    @TargetApi(14)
    final boolean a(LifeCycleCallbackManager.Callbacks callbacks) {
        boolean registered;
        if(this.b != null) {
            g wrapper = new g(this, callbacks);
            this.b.registerActivityLifecycleCallbacks(wrapper);
            this.a.add(wrapper);
            registered = true;
        } else {
            registered = false;
        }

        return registered;
    }
}
