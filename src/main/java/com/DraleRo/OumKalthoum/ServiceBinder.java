/*
 * Hands a bound client the Service instance itself through getService, which works only for
 * clients in the same process.
 */
package com.DraleRo.OumKalthoum;

import android.app.Service;
import android.os.Binder;

/**
 * Binder that AudioService and AudioCacheService return from onBind. Clients cast getService() to
 * the service class they bound to.
 */
public final class ServiceBinder extends Binder {
    /**
     * Fixed at construction, so getService always returns this same instance.
     */
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public final Service getService() {
        return this.service;
    }
}
