/*
 * Visitor callback type for StringValueEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StringValueEventVisitor extends EventHandler
{

    //~ Methods ////////////////////////////////////////////////////////////////

    public abstract void visit (StringValueEvent event);
}
