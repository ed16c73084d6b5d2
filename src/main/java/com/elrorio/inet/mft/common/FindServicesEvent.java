package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.service.Service;

import java.util.ArrayList;
import java.util.List;

public final class FindServicesEvent extends AbstractEvent {

    private final List<Service> services = new ArrayList<Service>();

    public FindServicesEvent(EventContext context) {
        super(context);
    }

    public void addService(Service service) {
        services.add(service);
    }

    public Service[] getServices() {
        return services.toArray(new Service[services.size()]);
    }

    public FindServicesEvent dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(FindServicesEvent request);
    }
}
