// Stand-in for the TinyBus library: a small in-process event bus. Not the library's code.
package com.halfbit.tinybus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One bus per application context. post() delivers an event, on the main thread, to every
 * registered object's public @Subscribe method whose single parameter accepts the event.
 */
public class TinyBus {
    private static final Map<Context, TinyBus> BUSES = new WeakHashMap<>();

    private final List<Object> receivers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized TinyBus from(Context context) {
        Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        TinyBus bus = BUSES.get(app);
        if (bus == null) {
            bus = new TinyBus();
            BUSES.put(app, bus);
        }
        return bus;
    }

    public synchronized void register(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public synchronized void unregister(Object receiver) {
        receivers.remove(receiver);
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Object event) {
        List<Object> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(receivers);
        }
        for (Object receiver : snapshot) {
            for (Method method : receiver.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (method.isAnnotationPresent(Subscribe.class) && params.length == 1
                        && params[0].isAssignableFrom(event.getClass())) {
                    try {
                        method.invoke(receiver, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        throw new IllegalStateException(cause);
                    }
                }
            }
        }
    }
}
