package com.elrorio.util.resources;

import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A resource pool that keeps at most a quota of resources for each descriptor, waits for a release when the
 * quota is used up, and closes the resources left idle longer than the purge timeout.
 */
public class QuotedResourcePool implements ResourcePool {

    private ResourceFactory factory;
    private int quota;
    private long purgeTimeout;
    private Timer timer;

    private final Map<ResourceDescriptor, Integer> counts = new HashMap<ResourceDescriptor, Integer>();
    private final LinkedList<Idle> idle = new LinkedList<Idle>();

    /**
     * Starts the pool with the given settings.
     */
    public synchronized void start(QuotedResourcePool$Importer importer) {
        Assert.isValidState(timer == null, null);
        factory = importer.getFactory();
        quota = importer.getQuota();
        purgeTimeout = importer.getPurgeTimeout();
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                purge();
            }
        }, purgeTimeout, purgeTimeout);
    }

    /**
     * Stops the pool and closes its idle resources.
     */
    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        while (!idle.isEmpty()) {
            close(idle.removeFirst().resource);
        }
        notifyAll();
    }

    public Resource allocate(ResourceDescriptor descriptor) throws ResourcePool$AllocationException {
        Assert.notNull(descriptor);
        synchronized (this) {
            while (true) {
                Assert.isValidState(timer != null, null);
                for (Iterator<Idle> i = idle.iterator(); i.hasNext(); ) {
                    Idle entry = i.next();
                    if (entry.resource.getDescriptor().equals(descriptor)) {
                        i.remove();
                        return entry.resource;
                    }
                }
                if (count(descriptor) < quota) {
                    counts.put(descriptor, count(descriptor) + 1);
                    break;
                }
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new ResourcePool$AllocationException(e);
                }
            }
        }
        try {
            return factory.create(descriptor);
        } catch (Exception e) {
            synchronized (this) {
                counts.put(descriptor, count(descriptor) - 1);
                notifyAll();
            }
            throw new ResourcePool$AllocationException(e);
        }
    }

    public synchronized void release(Resource resource) {
        Assert.notNull(resource);
        if (timer != null) {
            idle.addLast(new Idle(resource, System.currentTimeMillis()));
        } else {
            discard(resource);
        }
        notifyAll();
    }

    private synchronized void purge() {
        long now = System.currentTimeMillis();
        for (Iterator<Idle> i = idle.iterator(); i.hasNext(); ) {
            Idle entry = i.next();
            if (now - entry.since >= purgeTimeout) {
                i.remove();
                discard(entry.resource);
            }
        }
        notifyAll();
    }

    private void discard(Resource resource) {
        close(resource);
    }

    private void close(Resource resource) {
        ResourceDescriptor descriptor = resource.getDescriptor();
        int count = count(descriptor) - 1;
        if (count > 0) {
            counts.put(descriptor, count);
        } else {
            counts.remove(descriptor);
        }
        resource.close();
    }

    private int count(ResourceDescriptor descriptor) {
        Integer count = counts.get(descriptor);
        return count != null ? count : 0;
    }

    private static final class Idle {

        final Resource resource;
        final long since;

        Idle(Resource resource, long since) {
            this.resource = resource;
            this.since = since;
        }
    }

}
