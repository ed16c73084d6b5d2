package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class AbstractTransportEvent extends AbstractDomainEvent {

	private final Connection connection;

	protected AbstractTransportEvent(EventContext context, Connection connection) {
		super(context);
		Assert.notNull(connection);
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public String getServerIP() {
		return connection.getLocalAddress();
	}

	public int getServerPort() {
		return connection.getLocalPort();
	}

	public String getClientIP() {
		return connection.getRemoteAddress();
	}

	public int getClientPort() {
		return connection.getRemotePort();
	}
}
