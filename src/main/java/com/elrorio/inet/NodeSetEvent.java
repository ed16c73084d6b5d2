/*
 * Event that gathers a set of ConnectionContext nodes and delivers itself to
 * ContextSupport.onNodeSetEvent when fireHandlers runs. addNode rejects null, and adding a context
 * already in the set leaves it unchanged, as HashSet equality decides.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.HashSet;
import java.util.Set;

public class NodeSetEvent extends AbstractEvent {

    private final Set nodes = new HashSet();

    public NodeSetEvent(EventContext context) {
        super(context);
    }

    public void addNode(ConnectionContext nodeContext) {
        Assert.notNull(nodeContext);

        nodes.add(nodeContext);
    }

    public void fireHandlers() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ContextSupport) eventHandler).onNodeSetEvent(this);
    }
}
