/*
 * Authenticates a user by performing a jcifs SMB logon against a configured Windows host and
 * domain. On success, it resolves or creates the account, checks it, and attaches account, group
 * and file system to a path request. Both constructors call bindEvents, so the instance starts
 * receiving PathRequest events as soon as it is built. Each failure kind in handle is turned into
 * a RequestException carrying a message from a static table.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.PathRequest;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.mft.AccountLookupRequest;
import com.elrorio.inet.mft.AccountNotFoundException;
import com.elrorio.inet.mft.AccountTemplateEvent;
import com.elrorio.inet.mft.AccountEvent2;
import com.elrorio.inet.mft.AuthenticationRequest;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.RequestRejectedException;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.mft.subsystems.FileSystemFactory.CreationException;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationException;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;

import java.util.logging.Level;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbSession;

public class NtlmService extends BaseService implements AuthenticationService, RequestHandler {

	private final String host;
	private final String windowsDomain;
	private final String template;
	private final FileSystemFactory fileSystemFactory;
    
	/**
	 * Host and domain must pass Assert.isValidString. The template may be null, which turns off
	 * account auto-creation in handle.
	 */
	public NtlmService(EventContext eventContext, String host, String windowsDomain, String template) {
		super(eventContext);
		Assert.isValidString(host);
		this.host = host;
		Assert.isValidString(windowsDomain);
		this.windowsDomain = windowsDomain;
		this.template = template;
		this.fileSystemFactory = new CommonFileSystemFactory(eventContext);
		logServiceCreated();
		bindEvents();
	}

	/**
	 * A service of another host-backed kind, that checks the password its own way ({@link #authenticate}).
	 */
	protected NtlmService(EventContext eventContext, String template) {
		super(eventContext);
		// Services built this way keep host and domain null, so getHost and getWindowsDomain
		// return null and toString prints "null" for them.
		this.host = null;
		this.windowsDomain = null;
		this.template = template;
		this.fileSystemFactory = new CommonFileSystemFactory(eventContext);
		logServiceCreated();
		bindEvents();
	}

	@Override
	public boolean isStarted()
	{
	    return false;
	}

	@Override
	public void dispose() {}

	public void authenticate(Credentials credentials) throws AuthenticationException {
		try {
                    // Any exception from resolving the host or from the logon is replaced by
                    // InvalidCredentialsException. This drops the cause, so callers cannot tell an
                    // unreachable host from a wrong password.
                    SmbSession.logon(UniAddress.getByName(host), new NtlmPasswordAuthentication(windowsDomain, credentials.getLogin(), credentials.getPassword()));	
                } catch (Exception e) {
                    throw new InvalidCredentialsException();
		}
	}

	public boolean handle(PathRequest request, EventContext context) throws RequestException {
		int revision = NtlmServiceDescriptor.revision;
		try {
			// The PathRequest fields are reused: the path carries the login, the target the
			// password, and the label the subsystem name.
			String login = request.getPath();
			String password = request.getTarget();
			String subsystem = request.getLabel();

			authenticate(new Credentials(login, password, subsystem, eventContext.getName()));
			// A missing account is created only when the request is recursive and a template name
			// is configured.
			Account account = getAccount(login, password, request.isRecursive() && template != null);
			assertAccountValid(account);
			assertLoginAllowed(account, password);
			Group group = getGroup(account);
			request.setContext(
					account,
					group,
					fileSystemFactory.create(account, password, group, Variables.templateFilter(eventContext
							.getName(), login)));
		} catch (AuthenticationException e) {
			// Catch order matters: the specific types map to their own messages, and the final
			// Exception catch gets everything else. That includes the plain Exceptions thrown for
			// a disabled or expired account and for an unknown login when creation is off.
			throw new RequestException(request, indecies[7]);
		} catch (AccountNotFoundException e) {
			throw new RequestException(request, indecies[9]);
		} catch (RequestRejectedException e) {
			throw new RequestException(request, indecies[8]);
		} catch (CreationException e) {
			throw new RequestException(request, indecies[10]);
		} catch (Exception e) {
			// The unexpected failure is logged at FINE before its message is passed on in the
			// RequestException.
			logError(e);
			throw new RequestException(request, e.getMessage());
		}
		if (AbstractEvent.dispatchDepth != 0) {
			revision++;
			NtlmServiceDescriptor.revision = revision;
		}
		return true;
	}

	public String getHost() {
		return host;
	}

	public String getWindowsDomain() {
		return windowsDomain;
	}

	public String getTemplate() {
		return template;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Host, domain and template are each wrapped in single quotes between labels from the
		// table, followed by the base class text.
		builder.append(indecies[5]).append(host).append('\'').append(indecies[6]).append(windowsDomain).append('\'').append(indecies[4]).append(template).append('\'').append(indecies[3])
				.append(super.toString());
		return builder.toString();
	}

	@Override
	protected synchronized void bindEvents() {
		// The base binding runs first and the PathRequest attachment second. unbindEvents undoes
		// them in the reverse order.
		super.bindEvents();
		eventContext.attach(this, com.elrorio.inet.PathRequest.class);
	}

	@Override
	protected synchronized void unbindEvents() {
		eventContext.detach(this, com.elrorio.inet.PathRequest.class);
		super.unbindEvents();
	}

	private void assertAccountValid(Account account) throws Exception {
		// A disabled or expired account raises a plain Exception, so handle reports it through its
		// generic catch.
		if (!account.isEnabled() || account.isExpired())
			throw new Exception(indecies[2]);
		else
			return;
	}

	private void assertLoginAllowed(Account account, String ipAddress) throws RequestException {
		eventContext.post(new AuthenticationRequest(account, ipAddress));
	}

	private Group getGroup(Account account) throws RequestException {
		// Posts a GroupRequest named by the account's group and returns the group carried back on
		// the request.
		return eventContext.post(new GroupRequest(account.getGroupName())).getGroup();
	}

	private Account getAccount(String login, String password, boolean createIfNotExists) throws Exception {
		// An existing account is returned as is. Otherwise the code either fails with a message
		// formatted from the login, or builds the account from the template.
		Account account = eventContext.post(new AccountLookupRequest(login)).getAccount();
		if (account != null) {
			return account;
		}
		if (!createIfNotExists) {
			throw new Exception(String.format(indecies[0], new Object[] { login }));
		} else {
			// The template comes from dispatching an AccountTemplateEvent. The new account is
			// created with the login, the password and the same filter used for the file system,
			// then announced through AccountEvent2 before being returned.
			Account createdAccount = (new AccountTemplateEvent(eventContext, template)).dispatch().getTemplate()
					.createAccount(login, password, Variables.templateFilter(eventContext.getName(), login));
			(new AccountEvent2(eventContext, createdAccount)).dispatch();
			return createdAccount;
		}
	}

    private void logServiceCreated() {
        // The isLoggable check skips String.format when INFO is off.
        if(logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(indecies[1], new Object[] {eventContext.getName()}));
        }
    }

    private void logError(Exception e) {
        if(logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, indecies[11], e);
        }
    }
    
    private static final String indecies[];
    static 
    {
    	indecies = (new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    }
    
    // first stage of the string table decoding
    private static char[] decodeChars(String chars) {
			// A one-character input is XORed with 26. Longer inputs are returned unchanged.
			char v[] = chars.toCharArray();
			if(v.length == 1) {
                    v[0] = (char)(v[0] ^ 26);
			}
			return v;
		
		}

	// second stage: XOR with a five-character key
	private static String decodeString(char v[]) {
			// Works in place with a five-slot key picked by i % 5. For example, index 6 falls in
			// slot 1 and is XORed with 104.
			int i = 0;
			for(int length = v.length; i < length; i++)
            	switch(i % 5) {
			    case 0: // '\0'
					v[i] = (char)(v[i] ^ 60);
	            	break;
	
			    case 1: // '\001'
					v[i] = (char)(v[i] ^ 104);
					break;
	
			    case 2: // '\002'
					v[i] = (char)(v[i] ^ 99);
					break;
	
			    case 3: // '\003'
					v[i] = (char)(v[i] ^ 124);
					break;
	
			    case 4: // '\004'
					v[i] = (char)(v[i] ^ 26);
		        	break;
			}

			return (new String(v)).intern();
		}
}
