package com.melreLia.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: runs the services the app starts, hands their
 * binders to bindService, and destroys the ones it stops.
 */
public final class ServiceHost {

    private static final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
    private static Application runningFor;

    private ServiceHost() {
    }

    public static void pump() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != runningFor) {
            running.clear();
            runningFor = app;
        }
        ShadowApplication host = shadowOf(app);
        Intent intent;
        while ((intent = host.getNextStartedService()) != null) {
            ComponentName name = intent.getComponent();
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(
                            Class.forName(name.getClassName()).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                running.put(name, controller);
                host.setComponentNameAndServiceForBindService(name, controller.get().onBind(intent));
            }
            controller.withIntent(intent).startCommand(0, running.size());
        }
        while ((intent = host.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = running.remove(intent.getComponent());
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    public static boolean waitFor(long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            pump();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return condition.getAsBoolean();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
        }
    }

    public static void idleFor(long ms) {
        waitFor(ms, () -> false);
    }

    public static void reset() {
        for (ServiceController<? extends Service> controller : running.values()) {
            controller.destroy();
        }
        running.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
