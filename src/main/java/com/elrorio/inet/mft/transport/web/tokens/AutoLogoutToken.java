package com.elrorio.inet.mft.transport.web.tokens;

/**
 * The automatic logout of a web session: the idle time after which the page logs the user out and the time
 * the user has to cancel it.
 */
public class AutoLogoutToken implements Token {

	private final long timeout;
	private final long cancelTimeout;

	public AutoLogoutToken(long timeout, long cancelTimeout) {
		this.timeout = timeout;
		this.cancelTimeout = cancelTimeout;
	}

	public long getTimeout() {
		return timeout;
	}

	public long getCancelTimeout() {
		return cancelTimeout;
	}
}
