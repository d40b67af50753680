/*
 * Lets a client bound in the same process reach the running service object directly. The caller
 * casts getService's result to the class it bound to.
 */
package com.zalmenix.ilissa;

import android.app.Service;
import android.os.Binder;

/**
 * The binder that AudioService and AudioCacheService return from onBind; a
 * connection gets the service itself back with {@link #getService()}.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    /** Returns the service that made this binder. */
    public Service getService() {
        return service;
    }
}
