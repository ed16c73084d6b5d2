package com.elrorio.inet;

/**
 * A service-side handler of {@link AccessCheckEvent} (IP rules, connection limits, licence limits).
 */
public interface AccessCheckHandler extends AccessCheckRequestHandler {
}
