package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.service.Service;

/**
 * Asks the service factories to create the service that a descriptor describes for a domain.
 * The factory that supports the descriptor answers with the service or with an error.
 */
public class ServiceCreateRequest extends AbstractEvent {

    public interface Handler extends EventHandler {
        void handle(ServiceCreateRequest request);
    }

    private final Domain domain;
    private final ServiceDescriptor descriptor;
    private final Configuration[] configurations;
    private Service service;
    private ServerException error;

    /**
     * The registration checks (licence, access guards) run for every request, whatever the last flag says:
     * what the callers meant by it is not clear from the code.
     */
    public ServiceCreateRequest(EventContext context, Domain domain, ServiceDescriptor descriptor,
                                Configuration[] configurations, boolean checked) {
        super(context);
        Assert.notNull(domain);
        Assert.notNull(descriptor);
        Assert.notNull(configurations);
        this.domain = domain;
        this.descriptor = descriptor;
        this.configurations = configurations;
    }

    public Domain getDomain() {
        return domain;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        Assert.notNull(service);
        this.service = service;
        setHandled();
    }

    public void setError(ServerException error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    /**
     * Offers the request to the factories.
     *
     * @return this request, holding the created service
     * @throws ServerException the factory's error, or none of the factories supports the descriptor
     */
    public ServiceCreateRequest fire() throws ServerException {
        iterateHandlers();
        if (error != null) {
            throw error;
        }
        if (service == null) {
            throw new ServerException(descriptor.getClass().getName());
        }
        return this;
    }

    public ServiceCreateRequest execute() throws ServerException {
        return fire();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
