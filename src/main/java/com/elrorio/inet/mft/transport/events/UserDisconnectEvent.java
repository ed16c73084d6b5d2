package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class UserDisconnectEvent extends AbstractTransportEvent {

	private final String reason;

	public UserDisconnectEvent(EventContext context, Connection connection, String reason) {
		super(context, connection);
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}

	@Override
	protected void accept(EventHandler handler) {
		((Handler) handler).handle(this);
	}

	public interface Handler extends EventHandler {
		void handle(UserDisconnectEvent event);
	}
}
