/*
 * Test helper that does the system's part of service handling under Robolectric. prepare builds a
 * controller for every service in the manifest and registers its onBind binder, so bindService can
 * connect. pump creates each service named in a queued start or bind, calls onStartCommand only
 * for real starts, and destroys the stopped ones. step, waitFor and idleFor advance the clock and
 * run main-looper tasks one at a time, pumping after each. reset destroys everything between
 * tests.
 */
package com.melreLia.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: runs the services the app starts, hands their
 * binders to bindService, and destroys the ones it stops.
 */
public final class ServiceHost {

    /**
     * Services that are created and not yet destroyed, keyed by component; startCommand and
     * destroy go through these controllers.
     */
    private static final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
    /** Built, not yet created: Robolectric reads a binding's binder when bindService is called. */
    private static final Map<ComponentName, ServiceController<? extends Service>> prepared = new HashMap<>();
    /**
     * The application the maps belong to; a new application object makes pump drop the old
     * entries.
     */
    private static Application runningFor;
    /**
     * Goes up by one for each delivered start, across tests as well, since reset leaves it alone:
     * 1, 2, 3 and so on.
     */
    private static int startId;

    private ServiceHost() {
    }

    /**
     * Notes, in call order, whether each intent that Robolectric lists among the started services
     * came from bindService (true) or startService (false). Named in robolectric.properties.
     */
    @Implements(Instrumentation.class)
    public static class ServiceCallRecorder extends ShadowInstrumentation {
        /**
         * pump consumes one entry per intent it takes from the started-service queue, pairing the
         * two in order.
         */
        final ArrayDeque<Boolean> binds = new ArrayDeque<>();

        @Override
        protected ComponentName startService(Intent intent) {
            binds.add(false);
            return super.startService(intent);
        }

        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            binds.add(true);
            return super.bindService(intent, connection, flags);
        }

        @Override
        protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
            binds.add(true);
            return super.bindService(intent, flags, executor, connection);
        }
    }

    public static void pump() {
        Application app = RuntimeEnvironment.getApplication();
        // Compared by identity; entries from an earlier application are dropped without being
        // destroyed.
        if (app != runningFor) {
            running.clear();
            prepared.clear();
            runningFor = app;
        }
        ShadowApplication host = shadowOf(app);
        // Prepares any service not yet known, so every queued component has a prepared controller
        // to take.
        prepare(app, host);
        // Robolectric lists a bindService intent among the started ones: a binding creates the
        // service (BIND_AUTO_CREATE) but runs no onStartCommand.
        ArrayDeque<Boolean> calls = ((ServiceCallRecorder) Shadow.extract(ShadowInstrumentation.getInstrumentation())).binds;
        List<Intent> starts = new ArrayList<>();
        Intent intent;
        while ((intent = host.getNextStartedService()) != null) {
            ComponentName name = intent.getComponent();
            if (!running.containsKey(name)) {
                // The first intent for a component creates it from its prepared controller, so the
                // component must be listed in the manifest.
                running.put(name, prepared.remove(name).create());
            }
            // poll returns null once the recorder is empty, and null counts as a start, the same
            // as false.
            if (!Boolean.TRUE.equals(calls.poll())) {
                starts.add(intent);
            }
        }
        // Starts are delivered only after every queued component has been created, in queue order,
        // so a service that is bound and started in one pump is created only once.
        for (Intent start : starts) {
            running.get(start.getComponent()).withIntent(start).startCommand(0, ++startId);
        }
        // Stopped services are destroyed; a stop for a service that was never created is ignored.
        while ((intent = host.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = running.remove(intent.getComponent());
            if (controller != null) {
                controller.destroy();
            }
        }
        // Builds a fresh prepared controller for each service destroyed above, so a later bind
        // finds a binder again.
        prepare(app, host);
    }

    private static void prepare(Application app, ShadowApplication host) {
        try {
            for (ServiceInfo info : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                ComponentName name = new ComponentName(app, info.name);
                // Skips components that are already created or prepared, so each has one live
                // controller.
                if (running.containsKey(name) || prepared.containsKey(name)) {
                    continue;
                }
                Intent intent = new Intent().setComponent(name);
                // buildService only constructs the instance; its onCreate waits for create in
                // pump.
                ServiceController<? extends Service> controller = Robolectric.buildService(
                        Class.forName(info.name).asSubclass(Service.class), intent);
                // The binder comes from the instance before its onCreate, and that same instance
                // is the one created later.
                IBinder binder = controller.get().onBind(intent);
                // Services whose onBind returns null are still prepared so they can be started.
                if (binder != null) {
                    host.setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
                }
                prepared.put(name, controller);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // A manifest service that cannot be found or loaded fails the test at once.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the condition's value instead of throwing on timeout. Each round advances the clock
     * by 20 ms, runs the due tasks and sleeps 20 ms of real time so background threads can make
     * progress.
     */
    public static boolean waitFor(long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            step(20);
            // Checks once more at the end, so a condition met on the final step still counts.
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return condition.getAsBoolean();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and returns the current result.
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
        }
    }

    /**
     * Moves the clock on and runs the main looper's due tasks one at a time, running the host's
     * part after each.
     */
    public static void step(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The clock moves first, so delayed messages that fall due within the step become
        // runnable.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        pump();
        // One task at a time, so services started by a task exist before the next task runs.
        while (!main.isIdle()) {
            main.runOneTask();
            pump();
        }
    }

    public static void idleFor(long ms) {
        // A condition that is never true makes waitFor step and sleep until its deadline.
        waitFor(ms, () -> false);
    }

    /**
     * Destroys the created services and forgets the prepared ones, which were never created and so
     * are not destroyed. The main looper is then drained so work posted during teardown runs.
     */
    public static void reset() {
        for (ServiceController<? extends Service> controller : running.values()) {
            controller.destroy();
        }
        running.clear();
        prepared.clear();
        runningFor = null;
        shadowOf(Looper.getMainLooper()).idle();
    }
}
