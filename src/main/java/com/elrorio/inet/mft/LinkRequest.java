/*
 * Permission request that gathers a link target, an expiry range and an enabled flag from
 * LinkRequestHandler handlers. dispatch passes it to each handler and returns it without calling
 * assertHandled. Only setEnabled marks it handled; callers then read the values it holds.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.LinkExpiresRange;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionRequest;

public class LinkRequest extends PermissionRequest {

    private String target;
    private LinkExpiresRange expiresRange;
    private boolean enabled;

    public LinkRequest( EventContext context ) {
        super(context);
    }

    public String getTarget() {
        return target;
    }

    /**
     * Target and expiry range reject null, while enabled stays false until a handler sets it.
     */
    public void setTarget( String target ) {
        Assert.notNull(target);
        this.target = target;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public LinkExpiresRange getExpiresRange() {
        return expiresRange;
    }

    public void setExpiresRange( LinkExpiresRange expiresRange ) {
        Assert.notNull( expiresRange );
        this.expiresRange = expiresRange;
    }

    public void setEnabled( boolean enabled ) {
        this.enabled = enabled;
        setHandled();
    }

    public LinkRequest dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept( EventHandler handler ) {
        (( LinkRequestHandler) handler).handle( this );
    }
    
}
