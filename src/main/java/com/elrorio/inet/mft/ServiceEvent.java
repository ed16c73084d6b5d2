/*
 * Describes a service endpoint by name, host, path and location, built either directly or from a
 * ConnectionInfo, and lets handlers report an error. setError stores the Throwable and marks the
 * event handled. dispatch asserts that some handler marked the event, then rethrows any stored
 * error. accept casts each handler to UploadEventHandler and calls onUploadEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.ConnectionInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceEvent extends AbstractEvent {

	/**
	 * Passes the ConnectionInfo values to the five-argument constructor, so the same checks apply
	 * to them. A null info throws NullPointerException before any check runs.
	 */
	public ServiceEvent(ConnectionInfo info) {
		this(info.getContext(), info.getName(), info.getHost(), info.getPath(), info.getLocation());
	}
	
    private final String name;
    private final String host;
    private final String path;
    private final String location;
    private Throwable error;

    /**
     * host goes through Assert.isValidString, while name, path and location only need to be
     * non-null.
     */
    public ServiceEvent(EventContext source, String name, String host, String path, String location) {
        super(source);
        Assert.notNull(name);
        this.name = name;
        Assert.isValidString(host);
        this.host = host;
        Assert.notNull(path);
        this.path = path;
        Assert.notNull(location);
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getLocation() {
        return location;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    public void setHandled() {
    	super.setHandled();
    }
    
    /**
     * Returns this only when a handler called setHandled and no error was set. Otherwise it fails
     * on the assertion or throws the stored error.
     */
    public ServiceEvent dispatch() throws Throwable {
        iterateHandlers();
        assertHandled();
        if (error != null) throw error;
        return this;
    }

    protected void accept(EventHandler handler) {
        ((UploadEventHandler) handler).onUploadEvent(this);
    }
}
