package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class UserConnectEvent extends AbstractTransportEvent {

	public UserConnectEvent(EventContext context, Connection connection) {
		super(context, connection);
	}

	@Override
	protected void accept(EventHandler handler) {
		((Handler) handler).handle(this);
	}

	public interface Handler extends EventHandler {
		void handle(UserConnectEvent event);
	}
}
