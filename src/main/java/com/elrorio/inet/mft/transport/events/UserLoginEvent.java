/*
 * Transport event for a login attempt, built from a service session whose connection goes to the
 * superclass, so session must not be null. It keeps the username as supplied alongside the
 * resolved account, which may be null, plus a success flag and a message. Handlers are reached
 * through accept, which casts to the nested Handler interface.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class UserLoginEvent extends AbstractTransportEvent {

	private final ServiceContext session;
	private final String username;
	private final Account account;
	private final boolean success;
	private final String message;

	public UserLoginEvent(EventContext context, ServiceContext session, String username, Account account,
							boolean success, String message) {
		super(context, session.getConnection());
		this.session = session;
		this.username = username;
		this.account = account;
		this.success = success;
		this.message = message;
	}

	public ServiceContext getSession() {
		return session;
	}

	/**
	 * Returns the name passed to the constructor rather than the account's login, so it is present
	 * even when no account was resolved.
	 */
	public String getUsername() {
		return username;
	}

	public String getUsernameEmail() {
		return account != null ? account.getEmailAddress() : "";
	}

	public String getUsernameName() {
		return account != null ? account.getUsername() : "";
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	@Override
	protected void accept(EventHandler handler) {
		((Handler) handler).handle(this);
	}

	public interface Handler extends EventHandler {
		void handle(UserLoginEvent event);
	}
}
