/*
 * Serves an account page and its edit form. On a connection event, this instance is bound as the
 * handler for both ManageAccountMsg and EditAccountMsg. A ManageAccountMsg renders the account
 * view. An EditAccountMsg either saves the posted fields and redirects, redirects on cancel, or
 * re-renders the edit view. Saving updates the Account, dispatches an AccountEvent2 for the
 * domain, and sets a success key on the result. Each rendered view receives the login info model,
 * the result, the account, its quota and its directory monitors.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.mft.AccountEvent2;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;

public class ManageAccountHandler extends AccountMessageHandler implements ManageAccountMsg$Handler, EditAccountMsg.Handler {

    private static final String PARAM_CANCEL = decode(prepare(""));
    private static final String PARAM_SAVE = decode(prepare(""));

    /**
     * Index 0 is the redirect target after save or cancel, 1 the edit view path, 2 the account
     * view path, 3 and 4 the registration attribute keys, 5 the success key, and 6 and 7 the model
     * names for directory monitors and quota.
     */
    private static final String[] KEYS = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
    };

    /**
     * {@inheritDoc}
     */
    public void handle(ConnectionEvent2 connectionEvent) {
        ConnectionContext connectionContext = connectionEvent.getConnection();
        connectionContext.setAttribute(KEYS[4], ManageAccountMsg.class);
        connectionContext.bind(ManageAccountMsg.class, this);
        // Both message types are bound to the same instance, so one handler object serves the page
        // and its form.
        connectionContext.setAttribute(KEYS[3], EditAccountMsg.class);
        connectionContext.bind(EditAccountMsg.class, this);
    }

    public void handle(ManageAccountMsg msg) {
        Account account = getAccount(msg.getConnectionContext());
        createView(KEYS[2], account, msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(EditAccountMsg msg) {
        Account account = getAccount(msg.getConnectionContext());

        // Saves only for a POST that carries the save parameter; a GET with that parameter changes
        // nothing.
        if (isSave(msg)) {
            saveAccount(account, msg);
        }
        (isCancel(msg) || isSave(msg) ? new RedirectView(KEYS[0]) : createView(KEYS[1], account, msg)).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private void saveAccount(Account account, EditAccountMsg msg) {
        account.setUsername(msg.getUsername());
        account.setEmailAddress(msg.getEmail());
        account.setPhone(getPhone(msg));

        // The event is dispatched after all three fields are set, so it carries the updated
        // account.
        new AccountEvent2(msg.getDomain(), account).dispatch();
        msg.getResult().setSuccessKey(KEYS[5]);
    }

    private View createView(String jspPath, Account account, AccountMsg msg) {
        View view = new JstlView(jspPath);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(account);
        // Quota and directory monitors are looked up for the message's domain each time a view is
        // built.
        view.addObject(KEYS[7], getAccountQuota(account, msg.getDomain()));
        view.addObject(KEYS[6], getDirectoryMonitors(account, msg.getDomain()));
        return view;
    }

    private boolean isCancel(AccountMsg msg) {
        return isFormSubmission(PARAM_CANCEL, msg);
    }

    private boolean isSave(AccountMsg msg) {
        return isFormSubmission(PARAM_SAVE, msg);
    }

    private boolean isFormSubmission(String param, AccountMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        // Only the parameter's presence matters, not its value; any non-null value from
        // getParameter on a POST counts as a submission.
        return requestContext.isPostMethod() && requestContext.getParameter(param) != null;
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // A one-character literal is flipped here; other lengths reach decode untouched.
        if (chars.length == 1) {
            chars[0] ^= 0x31;
        }
        return chars;
    }

    // Restores a masked string by XOR with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters, chosen by index modulo five.
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
