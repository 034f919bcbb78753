/*
 * The device's part of running the app under Robolectric (stubs/host). connect hands the app the
 * statistics service for its bind intent and starts the update server; runServices does what
 * Android does with the services the app starts (Robolectric only records them): it creates and
 * starts each, and destroys those that have stopped themselves.
 */
package com.obtatec.gncustomerservice.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import gn.com.android.statistics.aidl.IStatisticsInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public final class Host {
    private static final UpdateServer UPDATE_SERVER = new UpdateServer();
    private static final List<ServiceController<? extends Service>> SERVICES =
            new ArrayList<ServiceController<? extends Service>>();

    private Host() {
    }

    /** Connects the statistics service and the update server; returns the statistics service. */
    public static StatisticsService connect(Application app) throws IOException {
        StatisticsService statistics = new StatisticsService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IStatisticsInterface.class.getName()),
                new ComponentName("gn.com.android.statistics", "StatisticsService"), statistics);
        if (!UPDATE_SERVER.isRunning()) {
            UPDATE_SERVER.start();
        }
        SERVICES.clear();
        return statistics;
    }

    public static UpdateServer updateServer() {
        return UPDATE_SERVER;
    }

    @SuppressWarnings("unchecked")
    public static void runServices(Application app) throws ClassNotFoundException {
        for (Iterator<ServiceController<? extends Service>> it = SERVICES.iterator(); it.hasNext();) {
            ServiceController<? extends Service> controller = it.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                it.remove();
            }
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(
                    intent.getComponent().getClassName());
            SERVICES.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
        }
    }
}
