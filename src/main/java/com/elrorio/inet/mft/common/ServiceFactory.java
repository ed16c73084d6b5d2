package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.service.Service;

import java.util.ArrayList;
import java.util.List;

public final class ServiceFactory extends AbstractEvent {

    private final List<Service> services = new ArrayList<Service>();

    public ServiceFactory(EventContext context) {
        super(context);
    }

    public void addService(Service service) {
        services.add(service);
    }

    public Service[] getServices(Class[] types) {
        List<Service> result = new ArrayList<Service>();
        for (Service service : services) {
            for (Class type : types) {
                if (type.isInstance(service)) {
                    result.add(service);
                    break;
                }
            }
        }
        return result.toArray(new Service[result.size()]);
    }

    public ServiceFactory load() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ServiceFactory request);
    }
}
