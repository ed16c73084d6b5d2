/*
 * Tracks the set of domains known under one event context and reports changes to the service's
 * listener. On start it fetches the current domain list, reports each domain as available, and
 * only then binds for ServiceEvent and DomainDestroyedEvent. Stopping reverses this: it unbinds
 * first, then reports every tracked domain as unavailable and empties the set. Both event handlers
 * are synchronized and keep the set and the listener calls in step.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainListRequest;
import com.elrorio.inet.mft.common.RequestHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.server.ServiceEvent;
import com.elrorio.inet.mft.management.server.ManagedTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryProcedure;
import com.elrorio.util.service.AbstractService;

import java.util.Set;

public class DomainEventService extends AbstractService<DomainEventService.Listener> implements ManagedTemplate, RequestHandler {

    private final EventContext eventContext;
    /**
     * Insertion-ordered, so start and stop notifications follow the order in which domains were
     * added.
     */
    private final Set<EventContext> domains;

    public DomainEventService(EventContext theEventContext) {
        Assert.notNull(theEventContext);
        this.eventContext = theEventContext;
        domains = CollectionTools.newLinkedSet();
    }

    /**
     * The listener is told about the domain even when it was already in the set, so repeated
     * events give repeated notifications.
     */
    public synchronized void handle(ServiceEvent event) {
        Domain domain = event.getDescriptor();
        domains.add(domain);
        context.onDomainAvailable(this, domain);
    }

    /**
     * Unavailable always comes before destroyed, so a listener can release a domain before
     * handling its removal.
     */
    public synchronized void handle(DomainDestroyedEvent event) {
        Domain domain = event.getDomain();
        domains.remove(domain);
        context.onDomainUnavailable(this, domain);
        context.onDomainDestroyed(this, domain);
    }

    @Override
    public String toString() {
        // The tracked set is printed through its own toString inside the constant text.
        return strings[0] + eventContext + strings[1] + domains + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // Clearing first discards domains left over from a previous run before the fresh list is
        // loaded.
        domains.clear();
        domains.addAll(CollectionTools.set(new DomainListRequest(eventContext).execute().getDomains()));
        Algorithms.forEach(domains, new AvailableInformer());
        // Binding after the initial notifications means the listener hears about existing domains
        // before any event-driven ones.
        attach();
    }

    @Override
    protected void actualStop() {
        // Unbinding first stops the handlers from changing the set while it is walked and cleared
        // below.
        detach();
        Algorithms.forEach(domains, new UnavailableInformer());
        domains.clear();
    }

    @Override
    protected void actualDispose() {
    }

    private void attach() {
        eventContext.bind(ServiceEvent.class, this);
        eventContext.bind(DomainDestroyedEvent.class, this);
    }

    private void detach() {
        eventContext.unbind(ServiceEvent.class, this);
        eventContext.unbind(DomainDestroyedEvent.class, this);
    }

    // Removes the XOR mask from the string constants.
    private static String decodeString(char[] theChars) {
        int size = theChars.length;
        char[] data = theChars;
        for (int i = 0; i < size; i++)
            switch (i % 5) {
                case 0:
                    data[i] = (char) (data[i] ^ 0x55);
                    break;
                case 1:
                    data[i] = (char) (data[i] ^ 0x78);
                    break;
                case 2:
                    data[i] = (char) (data[i] ^ 0x1e);
                    break;
                case 3:
                    data[i] = (char) (data[i] ^ 0x29);
                    break;
                default:
                    data[i] = (char) (data[i] ^ 0x77);
                    break;
            }
        return new String(data).intern();
    }

    private static char[] decodeChars(String theString) {
        char[] data = theString.toCharArray();
        if (data.length == 1)
            data[0] = (char) (data[0] ^ 0x77);
        return data;
    }

    private static final String[] strings = {
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
    };

    /**
     * The callbacks receive the reporting service and the affected domain's context.
     */
    public interface Listener {

        void onDomainAvailable(DomainEventService eventService, EventContext context);

        void onDomainUnavailable(DomainEventService eventService, EventContext context);

        void onDomainDestroyed(DomainEventService eventService, EventContext context);
    }

    /**
     * Bridges Algorithms.forEach to the listener; the outer reference is needed because evaluate's
     * parameter shadows the inherited context field.
     */
    public class AvailableInformer extends UnaryProcedure<EventContext> {

        @Override
        public void evaluate(EventContext context) {
            DomainEventService.this.context.onDomainAvailable(DomainEventService.this, context);
        }
    }

    public class UnavailableInformer extends UnaryProcedure<EventContext> {

        @Override
        public void evaluate(EventContext context) {
            DomainEventService.this.context.onDomainUnavailable(DomainEventService.this, context);
        }
    }
}
