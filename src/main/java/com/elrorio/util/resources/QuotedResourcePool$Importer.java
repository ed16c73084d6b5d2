package com.elrorio.util.resources;

import com.elrorio.util.Assert;

/**
 * The settings a {@link QuotedResourcePool} starts with.
 */
public class QuotedResourcePool$Importer {

    private final ResourceFactory factory;
    private final int quota;
    private final long purgeTimeout;

    /**
     * @param factory      the factory that makes the resources
     * @param quota        the most resources of one descriptor that may exist at a time
     * @param purgeTimeout how long, in milliseconds, an idle resource is kept before it is closed
     */
    public QuotedResourcePool$Importer(ResourceFactory factory, int quota, long purgeTimeout) {
        Assert.notNull(factory);
        Assert.greater(quota, 0L, null);
        this.factory = factory;
        this.quota = quota;
        this.purgeTimeout = purgeTimeout;
    }

    public ResourceFactory getFactory() {
        return factory;
    }

    public int getQuota() {
        return quota;
    }

    public long getPurgeTimeout() {
        return purgeTimeout;
    }

}
