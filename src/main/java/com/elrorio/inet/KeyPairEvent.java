/*
 * Event that asks its handlers for a KeyPair. dispatch walks the handlers; a handler answers by
 * calling setKeyPair, which stores the pair and marks the event handled. assertHandled then runs,
 * and dispatch declares HandleException. getKeyPair returns null until a pair has been set.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.KeyPair;

public class KeyPairEvent extends AbstractHandledEvent
{

    //~ Instance fields ////////////////////////////////////////////////////////

    private KeyPair keyPair;

    //~ Constructors ///////////////////////////////////////////////////////////

    public KeyPairEvent (ConnectionContext context)
    {
        super(context);
    }

    //~ Methods ////////////////////////////////////////////////////////////////

    public KeyPair getKeyPair()
    {
        return keyPair;
    }

    public void setKeyPair (KeyPair keyPair)
    {
        // Null is rejected, so the event is marked handled only with a real pair stored.
        Assert.notNull(keyPair);

        this.keyPair = keyPair;
        setHandled();
    }

    public KeyPairEvent dispatch()
        throws HandleException
    {
        // Handlers run before the handled check; reversing this order would check before any
        // handler could answer.
        super.iterateHandlers();
        assertHandled();
        // Returning this allows chaining, as in new KeyPairEvent(ctx).dispatch().getKeyPair().
        return this;
    }

    protected void accept (EventHandler handler)
    {
        ((KeyPairEventHandler) handler).onKeyPairEvent(this);
    }
}
