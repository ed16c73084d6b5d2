/*
 * Serves password-change requests on connections: for each ConnectionEvent2 it binds itself as
 * that connection's PasswordChangeRequest listener. changePassword looks the account up, checks
 * the old password and the change permission when the request asks for them, then dispatches a
 * PasswordEvent before setting the new password. After the change it removes one account option,
 * dispatches an AccountEvent2, fires UserPasswordChangedEvent and marks the request handled.
 * Failures end in request.setError with an error type chosen by the cause.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.AccountListListener;
import com.elrorio.inet.BasicHandler;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.DefaultPromptAnswerList;
import com.elrorio.inet.InvalidPasswordError;
import com.elrorio.inet.PasswordChangeRequest;
import com.elrorio.inet.PasswordChangeRequestListener;
import com.elrorio.inet.RightListListener;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.AccountEvent2;
import com.elrorio.inet.mft.AccountLookupRequest;
import com.elrorio.inet.mft.MftCodedException;
import com.elrorio.inet.mft.PasswordComplexityException;
import com.elrorio.inet.mft.PasswordEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class UserPasswordChangeHandler implements UpdateHandler, PasswordChangeRequestListener {

    /**
     * Used both as the context for account lookup and as the source of every dispatched event.
     */
    private final Domain server;

    /**
     * Option entry removed from the account after each password change that reaches setPassword.
     */
    private static final String optionKey = xorString(xorChars(""));

    public UserPasswordChangeHandler(Domain server) {
        Assert.notNull(server);
        this.server = server;
    }

    /**
     * Each new connection gets this same instance as its password-change listener.
     */
    public void handle(ConnectionEvent2 event) {
        event.getConnection().bind(PasswordChangeRequest.class, this);
    }

    public void changePassword(PasswordChangeRequest request) {
        Account account = findAccount(server, request.getLogin());
        // An unknown login or a refused lookup ends with a DefaultPromptAnswerList error, the same
        // type used for unexpected failures below.
        if (account == null) {
            request.setError(new DefaultPromptAnswerList());
            return;
        }
        // The old password is checked only when the request requires it; a mismatch gives
        // InvalidPasswordError.
        if (request.isOldPasswordRequired() && !account.password().equals(request.getOldPassword().toCharArray())) {
            request.setError(new InvalidPasswordError());
            return;
        }
        // Permission is checked after the password, so a wrong old password is reported first.
        if (request.isPermissionCheckRequired() && !account.getPasswordChangingAllowed()) {
            request.setError(new BasicHandler());
            return;
        }
        char[] password = request.getNewPassword().toCharArray();
        try {
            // PasswordEvent runs first so a complexity or coded rejection aborts before
            // setPassword touches the account.
            new PasswordEvent(server, account, password).dispatch();
            account.setPassword(password);
            // If a later step throws, the new password and the option removal stay applied while
            // the request still gets an error.
            account.getOptions().remove(optionKey);
            new AccountEvent2(server, account).dispatch();
            // Given the new password as the request's string, not the char array.
            new UserPasswordChangedEvent(server, account, request.getNewPassword()).fire();
            request.setHandled();
        }
        catch (PasswordComplexityException mftError) {
            // Copies the five complexity limits into the error so the client can learn what a
            // valid password needs.
            request.setError(new AccountListListener(mftError.getMinLength(), mftError.getMinUppercase(),
                    mftError.getMinLowercase(), mftError.getMinDigits(), mftError.getMinSpecialCharacters()));
        }
        catch (MftCodedException codedError) {
            request.setError(new RightListListener(codedError.getCode()));
        }
        catch (Exception error) {
            request.setError(new DefaultPromptAnswerList());
        }
    }

    /**
     * Returns null instead of propagating when the lookup request is refused, so changePassword
     * treats refused and missing accounts alike.
     */
    private Account findAccount(EventContext context, String name) {
        try {
            return context.post(new AccountLookupRequest(name)).getAccount();
        }
        catch (Request.RequestException e) {
            return null;
        }
    }

    /**
     * Same one-character step as the other helpers here, with this class's own key.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1){
          chars[0]^=0x64;
        }

        return chars;
    }

    /**
     * Private copy with this class's own five keys, used only to build optionKey at class load.
     */
    private static String xorString(char a[]) {
        int ll = a.length;
        for(int i = 0; i< ll; i++){
          switch(i%5){
            case 0:
            a[i]^=0x2b;
            break;
            case 1:
            a[i]^=0x2d;
            break;
            case 2:
            a[i]^=0x18;
            break;
            case 3:
            a[i]^=0x2;
            break;
            default:
            a[i]^=0x64;
          }
        }

        return new String(a).intern();
    }
}
