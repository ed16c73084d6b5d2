/*
 * Transport event for a logout on a service session. The session's connection goes to the
 * superclass, so session must be non-null. The account may be null, in which case each name getter
 * returns an empty string. accept casts the handler to UserLogoutEvent$Handler, which any handler
 * given to it must implement.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class UserLogoutEvent extends AbstractTransportEvent {

	private final ServiceContext session;
	private final Account account;

	public UserLogoutEvent(EventContext context, ServiceContext session, Account account) {
		super(context, session.getConnection());
		this.session = session;
		this.account = account;
	}

	public ServiceContext getSession() {
		return session;
	}

	public String getUsername() {
		return account != null ? account.getLogin() : "";
	}

	public String getUsernameEmail() {
		return account != null ? account.getEmailAddress() : "";
	}

	public String getUsernameName() {
		return account != null ? account.getUsername() : "";
	}

	@Override
	protected void accept(EventHandler handler) {
		((UserLogoutEvent$Handler) handler).handle(this);
	}
}
