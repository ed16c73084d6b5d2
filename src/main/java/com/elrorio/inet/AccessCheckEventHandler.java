package com.elrorio.inet;

/**
 * A session-side handler of {@link AccessCheckEvent} that passes the check on.
 */
public interface AccessCheckEventHandler extends AccessCheckRequestHandler {
}
