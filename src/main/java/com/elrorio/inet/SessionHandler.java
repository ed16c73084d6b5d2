package com.elrorio.inet;

import com.elrorio.util.event.EventContext;

/**
 * The handler a listener gives each new connection to: it holds the handlers the
 * connections are served with.
 */
public interface SessionHandler extends EventContext {
}
