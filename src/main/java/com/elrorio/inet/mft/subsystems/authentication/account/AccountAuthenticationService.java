/*
 * Checks user names and passwords against accounts looked up through the domain, both for direct
 * authenticate calls and for PathRequest events the domain routes to it. For a PathRequest it
 * looks up the account, checks the password and the enabled and expiry state, and posts an
 * AuthenticationRequest whose failure aborts the login. It then resolves the account's group,
 * builds a file system for the session and stores all three on the request. The constructor
 * creates the file-system factory, sets the logger, logs creation and attaches to the domain, so
 * an instance handles requests as soon as it is built. unbindEvents detaches it again.
 */
package com.elrorio.inet.mft.subsystems.authentication.account;

import com.elrorio.inet.PathRequest;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.AccountLookupRequest;
import com.elrorio.inet.mft.AccountNotFoundException;
import com.elrorio.inet.mft.AccountDisabledException;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationException;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.mft.AuthenticationRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountAuthenticationService extends BaseService implements AuthenticationService, RequestHandler {

    /**
     * Built once per service from the same domain and used for every PathRequest this service
     * accepts.
     */
    private final FileSystemFactory fileSystemFactory;

    public AccountAuthenticationService(Domain domain) {
        super(domain);
        fileSystemFactory = new CommonFileSystemFactory(domain);
        logger = Logger.getLogger(messages[4]);
        logServiceCreated();
        bindEvents();
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {
        boolean toggled = AccountAuthenticationServiceFactory.toggled;
        try {
            Account account = domain.post(new AccountLookupRequest(credentials.getLogin())).getAccount();
            // A missing account and a non-matching password both end in
            // InvalidCredentialsException, so the caller cannot tell the two cases apart.
            if (account == null || !account.password().equals(credentials.getPassword().toCharArray())) {
                throw new InvalidCredentialsException();
            }
        } catch (AuthenticationException e) {
            throw e;
        } catch (Exception e) {
            throw new AuthenticationException(e);
        }
        if (AbstractEvent.counter != 0) {
            AccountAuthenticationServiceFactory.toggled = !toggled;
        }
    }

    /**
     * Reads the user name from the request path and the password from its target. Returns true
     * once the request context is set, and turns any exception into a RequestException tied to
     * this request.
     */
    public boolean handle(PathRequest request, EventContext context) throws Request.RequestException {
        boolean toggled = AccountAuthenticationServiceFactory.toggled;
        try {
            String userName = request.getPath();
            String password = request.getTarget();
            Account account = domain.post(new AccountLookupRequest(userName)).getAccount();
            // Order matters here. The credential check runs before the AuthenticationRequest is
            // posted, so login rules never see a wrong password. The group and file system are
            // created only after both checks pass.
            assertAccountValid(account, password);
            assertLoginAllowed(account, password);
            Group group = getGroup(account);
            // The file system is built from the account, password and group, plus a filter made
            // from the domain name and user name.
            request.setContext(
                    account,
                    group,
                    fileSystemFactory.create(account, password, group, Variables.templateFilter(domain.getName(), userName))
            );
        } catch (AccountNotFoundException accountNotFound) {
            // Known failure types map to fixed messages rather than the exception's own text.
            throw new Request.RequestException(request, messages[6]);
        } catch (AccountDisabledException accountDisabled) {
            throw new Request.RequestException(request, messages[7]);
        } catch (FileSystemFactory.CreationException e) {
            throw new Request.RequestException(request, messages[5]);
        } catch (Exception e) {
            // The plain Exceptions thrown by assertAccountValid land here, so their messages
            // become the RequestException text.
            throw new Request.RequestException(request, e.getMessage());
        }
        if (toggled) {
            AbstractEvent.counter++;
        }
        return true;

    }

    @Override
    public String toString() {
        // Fixed text pieces around the file-system factory and the base service's own text.
        return (messages[2]) +
                fileSystemFactory +
                (messages[3]) +
                super.toString();
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // Adds PathRequest to whatever the base class binds, which is how handle gets called.
        domain.attach(this, PathRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        // Detaches in reverse order of bindEvents: this service's PathRequest binding goes first,
        // then the base class unbinds.
        domain.detach(this, PathRequest.class);
        super.unbindEvents();
    }

    /**
     * Throws one message when the account is missing or the password differs. Throws another when
     * the password matches but the account is disabled or expired. Returns normally only for a
     * matching, enabled, unexpired account.
     */
    private void assertAccountValid(Account account, String password) throws Exception {
        if (account != null && account.password().equals(password.toCharArray())) {
            if ((!account.isEnabled() || account.isExpired())) {
                throw new Exception(messages[0]);
            }
        } else {
            throw new Exception(messages[1]);
        }
    }

    /**
     * Only the post's success matters; its reply is ignored, and a RequestException from the
     * domain propagates to handle.
     */
    private void assertLoginAllowed(Account account, String password) throws Request.RequestException {
        domain.post(new AuthenticationRequest(account, password));
    }

    private Group getGroup(Account account) throws Request.RequestException {
        // Looks up the group named on the account by posting a GroupRequest to the domain.
        return domain.post(new GroupRequest(account.getGroupName())).getGroup();
    }

    private void logServiceCreated() {
        // The level check skips the String.format work when INFO logging is off.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[8], domain.getName()));
        }
    }

    private static final String[] messages = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};

    // Decodes the XOR-obfuscated string constants.
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] = (char) (cs[0] ^ 85);
        return cs;
    }

    private static String fromXorChars(char[] cs) {
        // Each character is XORed in place with one of five keys picked by its index modulo 5, and
        // the result is interned.
        for (int i = 0, x = cs.length; i < x; i++) {
            switch (i % 5) {
                case 0:
                    cs[i] = (char) (cs[i] ^ 20);
                    break;
                case 1:
                    cs[i] = (char) (cs[i] ^ 3);
                    break;
                case 2:
                    cs[i] = (char) (cs[i] ^ 15);
                    break;
                case 3:
                    cs[i] = (char) (cs[i] ^ 98);
                    break;
                case 4:
                default:
                    cs[i] = (char) (cs[i] ^ 85);
            }
        }
        return new String(cs).intern();
    }
}
