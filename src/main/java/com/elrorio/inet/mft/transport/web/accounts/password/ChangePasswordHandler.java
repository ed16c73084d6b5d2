/*
 * Handles the change-password form for the logged-in user or, through a login parameter, for an
 * account that user administers. Once registered on a connection, a POST with the change parameter
 * resolves the target account, validates the new password and issues a PasswordChangeRequest. The
 * outcome then selects a redirect on cancel, a forward on success or a re-rendered JSTL form.
 * Changing one's own password also replaces the request's AuthToken, so the session carries on
 * with the new credentials.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.AbstractProtocolException;
import com.elrorio.inet.BasicHandler;
import com.elrorio.inet.PasswordChangeRequest;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.PasswordChangeException;
import com.elrorio.inet.mft.AccountLookupRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.accounts.validator.PasswordValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

public class ChangePasswordHandler extends AccountMessageHandler implements ChangePasswordMsg.Handler {
    /**
     * Parameter names of the change and cancel buttons; only their presence in a POST matters.
     */
    private static final String PARAM_CHANGE;
    private static final String PARAM_CANCEL;
    private static final String[] strings;

    static {
        String[] values = new String[8];
        PARAM_CANCEL = decode(toChars(""));
        PARAM_CHANGE = decode(toChars(""));
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        values[2] = decode(toChars(""));
        values[3] = decode(toChars(""));
        values[4] = decode(toChars(""));
        values[5] = decode(toChars(""));
        values[6] = decode(toChars(""));
        values[7] = decode(toChars(""));
        strings = values;
    }

    /**
     * Binds this handler to ChangePasswordMsg on the new connection and records the message class
     * under its attribute key.
     */
    public void handle(ConnectionEvent2 event) {
        ConnectionContext context = event.getConnection();
        context.setAttribute(strings[2], ChangePasswordMsg.class);
        context.bind(ChangePasswordMsg.class, this);
    }

    /**
     * The password is changed before the view is chosen, so the view can carry the success or
     * error key set on result.
     */
    public void handle(ChangePasswordMsg msg) {
        View view;

        int cnt = ResetPasswordRequest.bumpFlag;

        ResponseResult result = msg.getResult();

        if (isChange(msg)) {
            validate(msg, result);
            if (result.isSuccess()) {
                Account account = getAccount(msg);
                changePassword(account, msg, result);
            }
        }

        // The labeled block lets the cancel branch skip the rest of the view choice with break.
        selectView:
        {
            if (isCancel(msg)) {
                view = new RedirectView(strings[1]);
                if (cnt == 0) {
                    break selectView;
                }
            }
            // On success the forward target depends on whether the changed account is the
            // logged-in one, and the result goes along with the forward.
            if (isChange(msg) && result.isSuccess()) {
                Account initialAccount = getAccount(msg.getConnectionContext());
                Account modifiedAccount = getAccount(msg);
                view = new InternalResourceView((initialAccount.equals(modifiedAccount)) ? strings[1] : strings[0]);
                view.addObject(msg.getResult());
                if (cnt != 0) {
                    view = createChangePasswordView(msg);
                }
            } else {
                view = createChangePasswordView(msg);
            }
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
        if (AbstractEvent.dispatchDepth != 0) {
            cnt++;
            ResetPasswordRequest.bumpFlag = cnt;
        }
    }

    private View createChangePasswordView(ChangePasswordMsg msg) {
        View view = new JstlView(strings[7]);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        return view;
    }

    /**
     * Sends one of two request forms: for the user's own account, the old password from the
     * session token goes with the new one; for a managed account, only the login and the new
     * password.
     */
    private void changePassword(Account account, ChangePasswordMsg msg, ResponseResult result) {
        ServiceContext connection = msg.getConnectionContext();

        RequestContext requestContext = msg.getRequestContext();

        String password = msg.getPassword();

        try {
            changeRequest:
            {
                // The logged-in user changes the own password, so the session credentials are refreshed too
                if (account.equals(getAccount(connection))) {
                    AuthToken authentication = requestContext.getAuthentication();
                    new PasswordChangeRequest(connection, authentication.getUsername(), authentication.getPassword(), password).execute();
                    AuthToken newAuthToken = new AuthToken(authentication.getDomain(), authentication.getUsername(), password);
                    requestContext.setAuthentication(newAuthToken);
                    if (ResetPasswordRequest.bumpFlag == 0) {
                        break changeRequest;
                    }
                }
                // Reached for a managed account; a self-change has already sent its request above.
                new PasswordChangeRequest(connection, account.getLogin(), password).execute();
            }
            // Set only when no request threw; each exception type maps to its own error key, and
            // the first matching catch wins.
            result.setSuccessKey(strings[3]);
        } catch (PasswordChangeException e) {
            result.setErrorKey(strings[5]);
        } catch (BasicHandler e) {
            result.setErrorKey(strings[6]);
        } catch (AbstractProtocolException e) {
            result.setErrorKey(strings[4]);
        }
    }

    /**
     * A null target means the login was not found or this user may not manage it; the password
     * validator is then skipped.
     */
    private void validate(ChangePasswordMsg msg, ResponseResult result) {
        Account account = getAccount(msg);
        if (account == null) {
            result.setErrorKey(strings[4]);
            return;
        }
        new PasswordValidator().validate(msg, result);
    }

    /**
     * Returns the logged-in account when no login is given or the login is the user's own.
     * Otherwise it returns the named account, but only if the user has an administration and may
     * either manage non-owned accounts or owns that account. Example: an administrator without
     * manage-non-owned who names an account it does not own gets null.
     */
    protected Account getAccount(ChangePasswordMsg msg) {
        String login = msg.getLogin();
        Account manager = getAccount(msg.getConnectionContext());
        if (StringTools.isValidString(login) && !manager.getLogin().equals(login)) {
            DomainAdministration administration = manager.getAdministration();
            if (administration != null) {
                Account managed = findNamedAccount(msg.getDomain(), login);
                return (managed != null && (administration.isManageNonOwned() || manager.isOwnerOf(managed))) ? managed : null;
            }
            return null;
        }
        return manager;
    }

    /**
     * Any failure during the lookup, including an unknown user, is reported as null.
     */
    private Account findNamedAccount(Domain domain, String username) {
        try {
            return domain.post(new AccountLookupRequest(username)).getAccount();
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isChange(AccountMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        return requestContext.isPostMethod() &&
                requestContext.getParameter(PARAM_CHANGE) != null;
    }

    private boolean isCancel(AccountMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        return requestContext.isPostMethod() &&
                requestContext.getParameter(PARAM_CANCEL) != null;
    }

    /**
     * A one-character input has that character XORed with a fixed value before decode; empty and
     * longer inputs pass through unchanged.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(char[] chars) {
        // Each character is XORed with one of five keys chosen by its position modulo 5, and the
        // result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
