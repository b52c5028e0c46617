/*
 * Provides one shared Otto event bus, created eagerly with ThreadEnforcer.ANY so posting and
 * registering are not limited to the main thread.
 */
package com.valnobex.android.BleEventAdapter;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class UiEventBus extends Bus {

    private static UiEventBus ourInstance = new UiEventBus(ThreadEnforcer.ANY);

    public static UiEventBus getInstance() {
        return ourInstance;
    }

    public UiEventBus(ThreadEnforcer enforcer) {
        super(enforcer, "Indy-Ble-LowLevel");
    }
}
