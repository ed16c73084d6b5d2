/*
 * Visitor callback type for DualStringEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DualStringEventVisitor extends EventHandler
{

    //~ Methods ////////////////////////////////////////////////////////////////

    public abstract void visit (DualStringEvent event);
}
