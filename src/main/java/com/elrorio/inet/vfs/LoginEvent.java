/*
 * Carries login credentials to LoginEventHandler implementations and collects their answer. A
 * handler either records the account, group and user root with setPrincipal or records a
 * LoginException with setFailure, and both calls mark the event handled. complete runs the
 * handlers, calls assertHandled, and then throws any recorded failure, so the output getters are
 * meaningful only after it returns.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.security.PublicKey;
import java.security.cert.Certificate;

public class LoginEvent extends AbstractEvent {

	private final String name;
	private final String password;
	private final Certificate certificate;
	private final PublicKey publicKey;

	private Account account; // output
	private Group group; // output
	private UserRoot root; // output
	private LoginException failure; // output

	public LoginEvent(EventContext context, String name, String password) {
		this(context, name, password, null, null);
	}

	public LoginEvent(EventContext context, String name, String password, Certificate certificate) {
		// The public key is taken from the certificate when one is given, so the two getters
		// agree. A null certificate leaves both of them null.
		this(context, name, password, certificate, certificate != null ? certificate.getPublicKey() : null);
	}

	public LoginEvent(EventContext context, String name, String password, PublicKey publicKey) {
		// This form keeps the certificate null and sets only the key.
		this(context, name, password, null, publicKey);
	}

	private LoginEvent(EventContext context, String name, String password, Certificate certificate, PublicKey publicKey) {
		super(context);
		// Only the name is required; the password, certificate and key may each be null.
		Assert.notNull(name);
		this.name = name;
		this.password = password;
		this.certificate = certificate;
		this.publicKey = publicKey;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public Certificate getCertificate() {
		return certificate;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public Account getAccount() {
		return account;
	}

	public Group getGroup() {
		return group;
	}

	public UserRoot getRoot() {
		return root;
	}

	public void setPrincipal(Account account, Group group, UserRoot root) {
		Assert.notNull(account);
		this.account = account;

		// The group is the one part of the principal allowed to be null.
		this.group = group;

		Assert.notNull(root);
		this.root = root;

		setHandled();
	}

	public void setFailure(LoginException failure) {
		Assert.notNull(failure);
		this.failure = failure;
		setHandled();
	}

	public LoginEvent complete() throws LoginException {
		iterateHandlers();
		assertHandled();

		// If a handler called both setPrincipal and setFailure, the failure still wins here,
		// because it has no getter and comes out only through this throw.
		if (failure != null) {
			throw failure;
		}
		return this;
	}

    protected void accept(EventHandler handler) {
        ((LoginEventHandler) handler).handle(this);
	}
}
