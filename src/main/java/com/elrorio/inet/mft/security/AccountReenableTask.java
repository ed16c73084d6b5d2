/*
 * Models a pending re-enable of one account. The task stores a name and an absolute expiry fixed
 * at construction, and isExpired reports when that time has been reached. reenableAccount looks
 * the account up through the event context, enables it and dispatches an AccountEvent2. Equality
 * and hashing use only the name, so a hash-based set holds at most one task per account whatever
 * its expiry.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.AccountEvent2;
import com.elrorio.inet.mft.AccountLookupRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

class AccountReenableTask {

    private final String accountName;

    /**
     * Absolute wall-clock milliseconds; a zero interval makes the task due at once.
     */
    private final long expiresAt;

    private AccountReenableTask(String accountName, long lockoutInterval) {
        this.accountName = accountName;
        // Fixed once; for example, now 1000 and interval 500 give 1500.
        this.expiresAt = System.currentTimeMillis() + lockoutInterval;
    }

    public boolean isExpired() {
        // Inclusive: when the clock equals expiresAt the task already counts as expired.
        return this.expiresAt <= System.currentTimeMillis();
    }

    public void reenableAccount(EventContext eventContext) throws Exception {
        // Any exception from the lookup or from the account propagates to the caller, and the
        // event is dispatched only after setEnabled returns.
        Account account = eventContext.post(new AccountLookupRequest(this.accountName)).getAccount();
        account.setEnabled(true);
        (new AccountEvent2(eventContext, account)).dispatch();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            AccountReenableTask accountReenableTask = (AccountReenableTask) o;
            // expiresAt is ignored, so two tasks with the same name and different expiries are
            // equal.
            return this.accountName.equals(accountReenableTask.accountName);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.accountName.hashCode();
    }

    @Override
    public String toString() {
        // Puts the name in single quotes between the two table entries and ends with the expiry
        // millis.
        return encodedStrings[0] + this.accountName + '\'' + encodedStrings[1] + this.expiresAt + "";
    }

    /**
     * Entry point for code in this package; the marker argument is not used and the call goes
     * straight to the private constructor.
     */
    AccountReenableTask(String accountName, long lockoutInterval, AccessMarker marker) {
        this(accountName, lockoutInterval);
    }

    private static final String[] encodedStrings = new String[]{
            xorToString(xorChars("")),
            xorToString(xorChars(""))
    };

    // Decodes a string constant
    private static char[] xorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 22);
        return chars;
    }

    private static String xorToString(char[] chars) {
        char[] result = chars;
        int length = chars.length;

        for (int index = 0; length > index; ++index) {
            char current = result[index];
            byte key;
            switch (index % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 22;
            }

            result[index] = (char) (current ^ key);
        }

        return (new String(result)).intern();
    }
}
