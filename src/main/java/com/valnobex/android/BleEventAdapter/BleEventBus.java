package com.valnobex.android.BleEventAdapter;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BleEventBus extends Bus {

    /**
     * One shared bus for the BLE events. ThreadEnforcer.ANY, because GATT callbacks post from
     * binder threads.
     */
    private static BleEventBus ourInstance = new BleEventBus(ThreadEnforcer.ANY);

    public static BleEventBus getInstance() {
        return ourInstance;
    }

    public BleEventBus(ThreadEnforcer enforcer) {
        super(enforcer, "Indy-Ble-Events");
    }
}
