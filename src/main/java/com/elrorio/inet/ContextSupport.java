package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NodeSetEvent}: a context that adds itself to the set of live nodes.
 */
public interface ContextSupport extends EventHandler {
    void onNodeSetEvent(NodeSetEvent event);
}
