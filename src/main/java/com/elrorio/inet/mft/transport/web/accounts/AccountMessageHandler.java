/*
 * Base for web account handlers, giving subclasses shared helpers. These build a login-info model
 * for views, store the account on the service session and cache a managed account in the HTTP
 * session. They also look up an account's directory monitors and transfer quota. Map and attribute
 * keys come from messageKeys, filled once in the static initializer, and the logger is named by
 * messageKeys[0].
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.AccountLookupRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.management.server.AccountsMapRequest;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorRequest;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.util.event.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AccountMessageHandler implements UpdateHandler {

	private static final String MANAGED_ACCOUNT_KEY;

	/**
	 * Nine keys addressed by position. Each helper uses a fixed index, so reordering the
	 * initializer changes which attribute or model entry each helper reads or writes.
	 */
	private static final String[] messageKeys;

	static {
		String[] keys = new String[9];
		MANAGED_ACCOUNT_KEY = decode(prepare(""));
		keys[0] = decode(prepare(""));
		keys[1] = decode(prepare(""));
		keys[2] = decode(prepare(""));
		keys[3] = decode(prepare(""));
		keys[4] = decode(prepare(""));
		keys[5] = decode(prepare(""));
		keys[6] = decode(prepare(""));
		keys[7] = decode(prepare(""));
		keys[8] = decode(prepare(""));
		messageKeys = keys;
	}

	protected final Logger logger = Logger.getLogger(AccountMessageHandler.messageKeys[0]);

	protected AccountMessageHandler() {}

	/**
	 * Shorthand that takes showLoginInfo from the session attribute, shows the logout path and
	 * hides the admin path.
	 */
	protected Map<String, Object> createLoginInfoModel(AccountMsg message) {
		return createLoginInfoModel(message, isShowLoginInfo(message.getSession()), true, false);
	}

	/**
	 * Builds a new map on each call from the authentication token's domain and username, the three
	 * display flags and the HTTP session's auto-logout token. The token is dereferenced without a
	 * check, so the request context must carry one.
	 */
	protected Map<String, Object> createLoginInfoModel(AccountMsg message, boolean showLoginInfo,
														boolean showLogoutPath, boolean showAdminPath) {
		Map<String, Object> model = new HashMap<String, Object>();
		AuthToken auth = message.getRequestContext().getAuthentication();

		model.put(AccountMessageHandler.messageKeys[6], auth.getDomain());
		model.put(AccountMessageHandler.messageKeys[1], auth.getUsername());
		model.put(AccountMessageHandler.messageKeys[5], showLoginInfo);
		model.put(AccountMessageHandler.messageKeys[3], showLogoutPath);
		model.put(AccountMessageHandler.messageKeys[4], showAdminPath);
		model.put(AccountMessageHandler.messageKeys[2], getAutoLogoutToken(message.getRequest()));

		return model;
	}

	/**
	 * Looked up under the token class's name and null when none is stored;
	 * HttpServletRequest.getSession() creates an HTTP session if none exists.
	 */
	private AutoLogoutToken getAutoLogoutToken(HttpServletRequest request) {
		return (AutoLogoutToken) request.getSession().getAttribute(AutoLogoutToken.class.getName());
	}

	protected Account getAccount(ServiceContext session) {
		return (Account) session.getAttribute(AccountMessageHandler.messageKeys[7]);
	}

	protected void setAccount(Account account, ServiceContext session) {
		session.setAttribute(AccountMessageHandler.messageKeys[7], account);
	}

	/**
	 * The first call in an HTTP session looks the account up in the domain by the request's login
	 * and returns that object. The session keeps a new Account constructed from it, and later
	 * calls return that cached one. A failed lookup returns null and caches nothing.
	 * removeManagedAccount clears the cache so the next call looks the account up again.
	 */
	protected Account getManagedAccount(AccountMsg message) {
		try {
			Account account = (Account) message.getRequestContext().getHttpSessionAttribute(MANAGED_ACCOUNT_KEY);
			if (account == null) {
				account = message.getDomain().post(new AccountLookupRequest(message.getLogin())).getAccount();
				message.getRequestContext().setHttpSessionAttribute(MANAGED_ACCOUNT_KEY, new Account(account));
			}
			return account;
		} catch (Request.RequestException e) {
			return null;
		}
	}

	protected void removeManagedAccount(AccountMsg message) {
		message.getRequestContext().removeHttpSessionAttribute(MANAGED_ACCOUNT_KEY);
	}

	/**
	 * Returns the stored Boolean as is, which is null when the attribute was never set.
	 */
	protected Boolean isShowLoginInfo(ServiceContext session) {
		return (Boolean) session.getAttribute(AccountMessageHandler.messageKeys[8]);
	}

	/**
	 * Fetches every monitor in the domain and keeps only those whose owner equals the account's
	 * login. The ArrayList wrapper is needed because Arrays.asList is fixed-size and would reject
	 * iterator removal. Example: owners a, b, a with login a leave two monitors.
	 */
	protected List<DirectoryMonitor> getDirectoryMonitors(Account account, Domain domain) {
		DirectoryMonitor[] monitors = new DirectoryMonitorRequest(domain).execute().getMonitors();

		List<DirectoryMonitor> result = new ArrayList<DirectoryMonitor>(Arrays.asList(monitors));
		for (Iterator<DirectoryMonitor> i = result.iterator(); i.hasNext();) {
			DirectoryMonitor monitor = i.next();
			if (!account.getLogin().equals(monitor.getOwner())) {
				i.remove();
			}
		}

		return result;
	}

	/**
	 * Scans the domain's accounts map for the entry keyed by the login. If none matches, it
	 * returns a new quota built from the account.
	 */
	protected AccountTransferQuota getAccountQuota(Account account, Domain domain) {
		AccountsMapRequest request = new AccountsMapRequest(domain.getEnclosedContext(), domain);

		Map<String, AccountTransferQuota> accounts = request.execute().getAccountsMap();

		for (Map.Entry<String, AccountTransferQuota> accountQuota : accounts.entrySet()) {
			if(account.getLogin().equals(accountQuota.getKey())) {
				return accountQuota.getValue();
			}
		}

		return new AccountTransferQuota(account);
	}

	/**
	 * Built from the request's three phone parameters as given, with no validation here.
	 */
	protected Phone getPhone(AccountMsg message) {
		return new Phone(message.getCountryCode(), message.getPhoneNumber(), message.getPhoneExtension());
	}

	/**
	 * Turns the string into a char array. For one-character input only, it XORs that character
	 * with a fixed value before decode runs.
	 */
	private static char[] prepare(String s) {
		char[] input = s.toCharArray();
		if (input.length == 1) {
			input[0] = (char) (input[0] ^ '+');
		}
		;
		return input;
	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5, so the input array is
	 * overwritten. It returns the interned result.
	 */
	private static String decode(final char[] in) {
		final char[] out = in;
		for (int k = 0, c = in.length; k < c; k++) {
			int key;
			switch (k % 5) {
				case 0:
					key = 101;
					break;
				case 1:
					key = 34;
					break;
				case 2:
					key = 17;
					break;
				case 3:
					key = 68;
					break;
				default:
					key = 43;
					break;
			}
			out[k] = (char) (in[k] ^ key);
		}
		;
		return new String(out).intern();
	}

}
