/*
 * Holds a domain's resource descriptors in a table keyed by name, together with one quota pool
 * that creates resources through events. The constructor loads the descriptors from the importer
 * and starts the pool. It then binds handlers for find, add, delete, get-pool and get-all requests
 * on the domain, and for DomainDestroyedEvent on the enclosed context. Adding or deleting a
 * descriptor fires the reverse-proxy event that matches its type: FTP, SFTP or WebDAV. All
 * handlers and the table access are synchronized on the service.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.RequestHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.QuotedResourcePool;
import com.elrorio.util.resources.QuotedResourcePool$Importer;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class ResourceService 
    extends BaseService 
        implements RequestHandler,
            FindResourceRequest$Handler,
            AddResourceRequest$Handler,
            DeleteResourceRequest$Handler, 
            GetResourcePoolRequestHandler,
            GetResourcesRequestHandler 
{
    /**
     * Passed, together with PURGE_TIMEOUT and the event-backed factory, to
     * QuotedResourcePool$Importer; the pool alone interprets both values.
     */
    private static final int RESOURCE_QUOTA = 10;
    private static final int PURGE_TIMEOUT = 60000;
    
    /**
     * Keys are descriptor names, so putting a descriptor whose name is already present replaces
     * the earlier one.
     */
    private final Map resources = new HashMap();
    private final QuotedResourcePool pool = new QuotedResourcePool();
        
    public ResourceService(Domain domain,
        ResourceService$Importer importer) throws Exception
    {
        super(domain);
        ResourceDescriptor[] descriptors = importer.getDescriptors(); 
        // If imported descriptors share a name, the last one in the array wins.
        for (int i = 0; i < descriptors.length; i++)
            resources.put(descriptors[i].getName(), descriptors[i]);

        // The pool is started before bindEvents, so no GetResourcePoolRequest can be answered
        // before the pool has started.
        pool.start(new QuotedResourcePool$Importer(
            new ResourceService$ResourceFactoryImpl(domain.getEnclosedContext()),
             RESOURCE_QUOTA, PURGE_TIMEOUT));
            
        logger.log(Level.INFO, strings[1] + this.domain);
        bindEvents();    
    }

    public boolean isStarted() {
        return false;
    }

    public void dispose() {
    }

    public void export(ResourceService$Exporter exporter) {
        exporter.setDescriptors(getDescriptors());
    }
    
    /**
     * Stops the pool only when the destroyed domain is this same object, compared by identity;
     * events for other domains are ignored.
     */
    public synchronized void handle(DomainDestroyedEvent event) {
        if (domain == event.getDomain())
            pool.stop();
    }

    public synchronized void handle(FindResourceRequest request) {
        String resourceName = request.getResourceName();
        ResourceDescriptor rd
            = (ResourceDescriptor)resources.get(resourceName);
        // An unknown name leaves the request untouched. Unlike add and delete, this never calls
        // setHandled.
        if (rd != null)
            request.setResourceDescriptor(rd);
    }

    public synchronized void handle(AddResourceRequest request) {
        ResourceDescriptor resourceDescriptor = request.getResourceDescriptor();

        // Replaces any descriptor with the same name, and the updated event fires in both cases.
        resources.put(resourceDescriptor.getName(), resourceDescriptor);
        request.setHandled();
        fireResourceUpdatedEvent(resourceDescriptor);
    }

    public synchronized void handle(DeleteResourceRequest request) {
        ResourceDescriptor rd = (ResourceDescriptor)resources.remove(
            request.getResourceName());
        // The request is marked handled even when no descriptor had that name, but the deleted
        // event fires only when one was removed.
        request.setHandled();
        if (rd != null)
            fireResourceDeletedEvent(rd);
    }

    public synchronized void handle(GetResourcePoolRequest request) {
        // Every caller receives the same pool instance held in the field.
        request.setPool(pool);
    }

    public synchronized void handle(GetResourcesRequest request) {
        Collection c = resources.values();
        // The array is a snapshot, so later additions or deletions do not change an array already
        // handed out.
        request.setDescriptors((ResourceDescriptor[])c.toArray(
            new ResourceDescriptor[c.size()]));
    }

    public String toString() {
        return strings[0];
    }

    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(FindResourceRequest.class, this);
        domain.bind(AddResourceRequest.class, this);
        domain.bind(DeleteResourceRequest.class, this);
        domain.bind(GetResourcePoolRequest.class, this);
        domain.bind(GetResourcesRequest.class, this);

        final EventContext enclosedContext = domain.getEnclosedContext();
        // The destroyed-event binding is skipped when there is no enclosed context; unbindEvents
        // applies the same check.
        if (enclosedContext != null)
            enclosedContext.bind(DomainDestroyedEvent.class, this);
    }
        
    /**
     * Unbinds in the same order as bindEvents and calls super last, the reverse of bindEvents,
     * which calls super first.
     */
    protected synchronized void unbindEvents() {
        domain.unbind(FindResourceRequest.class, this);
        domain.unbind(AddResourceRequest.class, this);
        domain.unbind(DeleteResourceRequest.class, this);
        domain.unbind(GetResourcePoolRequest.class, this);
        domain.unbind(GetResourcesRequest.class, this);

        final EventContext enclosedContext = domain.getEnclosedContext();
        if (enclosedContext != null)
            enclosedContext.unbind(DomainDestroyedEvent.class, this);
        
        super.unbindEvents();
    }

    private synchronized ResourceDescriptor[] getDescriptors() {
        Collection c = resources.values();
        return (ResourceDescriptor[])c.toArray(
            new ResourceDescriptor[c.size()]);
    }

    /**
     * The first matching type fires its event and returns, so each descriptor produces at most one
     * event. Types other than these three produce none.
     */
    private void fireResourceUpdatedEvent(ResourceDescriptor descriptor) {
        if (descriptor instanceof FtpResourceDescriptor) {
            new FtpReverseProxyUpdatedEvent(domain,
                (FtpResourceDescriptor)descriptor).fire();
            return;
        }
        if (descriptor instanceof SftpResourceDescriptor) {
            new SftpReverseProxyUpdatedEvent(domain,
                (SftpResourceDescriptor)descriptor).fire();
            return;
        }
        if (descriptor instanceof WebDavResourceDescriptor) {
            new WebDavReverseProxyUpdatedEvent(domain,
                (WebDavResourceDescriptor)descriptor).fire();
        }
    }

    /**
     * Mirrors fireResourceUpdatedEvent with the deleted events and the same order of type checks.
     */
    private void fireResourceDeletedEvent(ResourceDescriptor descriptor) {
        if (descriptor instanceof FtpResourceDescriptor) {
            new FtpReverseProxyDeletedEvent(domain,
                (FtpResourceDescriptor)descriptor).fire();
            return;
        }
        if (descriptor instanceof SftpResourceDescriptor) {
            new SftpReverseProxyDeletedEvent(domain,
                (SftpResourceDescriptor)descriptor).fire();
            return;
        }
        if (descriptor instanceof WebDavResourceDescriptor) {
            new WebDavReverseProxyDeletedEvent(domain,
                (WebDavResourceDescriptor)descriptor).fire();
        }
    }
    
    private static final String[] strings = {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars(""))
    };
    
    private static char[] toScrambledChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x11;
        return chars;
    }

    private static String decodeString(char[] input) {
        char[] chars = input;
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
