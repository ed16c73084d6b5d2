package com.elrorio.util.service;

import com.elrorio.util.Assert;
import com.elrorio.util.Disposable;

/**
 * Support class for {@link Service} implementations: keeps the context and the started state and calls
 * the actual start, stop and dispose steps.
 *
 * @param <C> the type of the context the service runs in
 */
public abstract class AbstractService<C> implements Service<C>, Disposable {

    /**
     * The context the service runs in, set by {@link #start(Object)}.
     */
    protected C context;

    private boolean started;

    public synchronized void start(C context) throws ServiceException {
        Assert.notNull(context);
        this.context = context;
        try {
            actualStart();
        } catch (Exception e) {
            throw new ServiceException(e);
        }
        started = true;
    }

    public synchronized void stop() {
        if (started) {
            started = false;
            actualStop();
        }
    }

    /**
     * Stops the service if it runs and releases its resources.
     */
    public synchronized void dispose() {
        stop();
        actualDispose();
    }

    public synchronized boolean isStarted() {
        return started;
    }

    protected abstract void actualStart() throws Exception;

    protected abstract void actualStop();

    protected abstract void actualDispose();

}
