/*
 * Enforces a password policy whose values are copied from a PasswordPolicy at construction. On a
 * PasswordEvent it checks complexity and reuse and records any failure on the event; on login it
 * checks complexity and expiry and throws instead. CurrentTimeEvents drive a counter that, on the
 * first event and every 1440th after it, starts a daemon PasswordExpiryCheckThread. That thread
 * calls back through runExpiryCheck to mail the owners of passwords that are close to expiry. The
 * constructor binds all handlers, so the instance is live as soon as it is built.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.AccountEvent2;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.AuthenticationRequest;
import com.elrorio.inet.mft.AuthenticationRequestHandler;
import com.elrorio.inet.mft.PasswordEvent;
import com.elrorio.inet.mft.PasswordEventHandler;
import com.elrorio.inet.mft.ServiceEvent;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ServiceLifecycle;
import com.elrorio.inet.mft.common.TemplateLookup;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;

import java.util.Date;
import java.util.logging.Level;

public class PasswordPolicyEnforcer extends BaseService implements ServiceLifecycle, PasswordEventHandler, AuthenticationRequestHandler {
    /**
     * A null limit turns its rule off, because each check and the expiry scheduler skip when their
     * value is null.
     */
    private final Integer minPasswordLength;
    private final Long maxPasswordAge;
    private final Integer passwordExpirationNotificationDays;
    private final Integer equalPasswordsHistoryLength;
    private final boolean uppercaseRequired;
    private final boolean lowercaseRequired;
    private final boolean numericRequired;
    private final boolean nonAlphaNumericRequired;
    private final boolean nonCompliantPasswordLoginDenied;
    /**
     * Counts CurrentTimeEvents modulo 1440. Starting at -1 makes the first event roll it to 0 and
     * trigger a check.
     */
    private long minutesElapsed;
    private static final String[] strings;
    static {
        String[] strs = new String[15];
        strs[14] = decode(xorToChars(""));
        strs[13] = decode(xorToChars(""));
        strs[12] = decode(xorToChars(""));
        strs[11] = decode(xorToChars(""));
        strs[10] = decode(xorToChars(""));
        strs[9] = decode(xorToChars(""));
        strs[8] = decode(xorToChars(""));
        strs[7] = decode(xorToChars(""));
        strs[6] = decode(xorToChars(""));
        strs[5] = decode(xorToChars(""));
        strs[4] = decode(xorToChars(""));
        strs[3] = decode(xorToChars(""));
        strs[2] = decode(xorToChars(""));
        strs[1] = decode(xorToChars(""));
        strs[0] = decode(xorToChars(""));
        strings = strs;
    }

    /**
     * Fallback templates, used when TemplateLookup resolves no configured value.
     */
    private static final String emailFilterTemplate = decode(xorToChars(""));
    private static final String emailBodyTemplate = decode(xorToChars(""));

    /**
     * Policy values are read once into final fields, so later changes to the policy object do not
     * reach this enforcer. bindEvents runs last, so handlers only see fully set fields.
     */
    public PasswordPolicyEnforcer(Domain domain, PasswordPolicy policy) {
        super(domain);
        minPasswordLength = policy.getMinPasswordLength();
        maxPasswordAge = policy.getMaxPasswordAge();
        passwordExpirationNotificationDays = policy.getPasswordExpirationNotificationDays();
        equalPasswordsHistoryLength = policy.getEqualPasswordsHistoryLength();
        uppercaseRequired = policy.isUppercaseRequired();
        lowercaseRequired = policy.isLowercaseRequired();
        numericRequired = policy.isNumericRequired();
        nonAlphaNumericRequired = policy.isNonAlphaNumericRequired();
        nonCompliantPasswordLoginDenied = policy.isNonCompliantPasswordLoginDenied();
        minutesElapsed = -1;
        logger.log(Level.INFO, strings[11] + this.domain);
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    /**
     * Ticks are counted only when both expiry settings are set. Trace: the first event moves -1 to
     * 0 and fires, later events count 1 to 1439, and the 1441st event wraps to 0 and fires again.
     * The pass runs on its own daemon thread, so the time event returns at once and a running pass
     * does not keep the JVM alive.
     */
    public void handle(CurrentTimeEvent event) {
        if (passwordExpirationNotificationDays != null && maxPasswordAge != null) {
            minutesElapsed = (minutesElapsed + 1) % 1440;
            if (minutesElapsed == 0) {
                PasswordExpiryCheckThread checkThread = new PasswordExpiryCheckThread(this);
                checkThread.setDaemon(true);
                checkThread.start();
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure stops the rest. Failures are stored on the
     * event rather than thrown. Reuse is checked only when the event names an account.
     */
    public void handle(PasswordEvent event) {
        try {
            checkMinLength(event.getPassword());
            checkUppercase(event.getPassword());
            checkLowercase(event.getPassword());
            checkDigit(event.getPassword());
            checkNonAlphaNumeric(event.getPassword());
            if (event.isAccountSpecified()) checkNotReused(event.getPassword(), event.getAccount());
        } catch (PasswordComplexityException e) {
            event.setFailure(new com.elrorio.inet.mft.PasswordComplexityException(minPasswordLength, uppercaseRequired, lowercaseRequired, numericRequired, nonAlphaNumericRequired));
        } catch (PasswordReusedException e) {
            // The unboxing cannot hit null, because checkNotReused throws only when a history
            // length is set.
            event.setFailure(new com.elrorio.inet.mft.MftCodedException(equalPasswordsHistoryLength.intValue()));
        }
    }

    /**
     * Complexity is checked at login only when non-compliant logins are denied. Expiry is checked
     * for any account that is present and not exempt from aging rules. Each failure is rethrown as
     * the package's own exception type, and the complexity one carries the policy values. If every
     * check passes, the method returns false.
     */
    public boolean checkLogin(AuthenticationRequest r, EventContext c) throws RequestException {
        try {
            if (nonCompliantPasswordLoginDenied) {
                checkMinLength(r.getPassword());
                checkUppercase(r.getPassword());
                checkLowercase(r.getPassword());
                checkDigit(r.getPassword());
                checkNonAlphaNumeric(r.getPassword());
            }
            if (r.getAccount() != null && !r.getAccount().isIgnorePasswordAgingRules()) {
                checkNotExpired(r.getPassword(), r.getAccount());
            }
        } catch (PasswordComplexityException e) {
            throw new com.elrorio.inet.mft.AccountNotFoundException(r, minPasswordLength, uppercaseRequired, lowercaseRequired, numericRequired, nonAlphaNumericRequired);
        } catch (PasswordExpiredException e) {
            throw new com.elrorio.inet.mft.RequestRejectedException(r);
        }
        return false;
    }

    /**
     * Pushes every policy value to the setter, nulls included, mirroring the reads in the
     * constructor.
     */
    public void copyPolicyTo(PasswordPolicySetter p) {
        p.setMinPasswordLength(minPasswordLength);
        p.setMaxPasswordAge(maxPasswordAge);
        p.setPasswordExpirationNotificationDays(passwordExpirationNotificationDays);
        p.setEqualPasswordsHistoryLength(equalPasswordsHistoryLength);
        p.setUppercaseRequired(uppercaseRequired);
        p.setLowercaseRequired(lowercaseRequired);
        p.setNumericRequired(numericRequired);
        p.setNonAlphaNumericRequired(nonAlphaNumericRequired);
        p.setNonCompliantPasswordLoginDenied(nonCompliantPasswordLoginDenied);
    }

    /**
     * Binds time and password events and attaches as the AuthenticationRequest handler;
     * unbindEvents removes the same three registrations.
     */
    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(CurrentTimeEvent.class, this);
        domain.bind(PasswordEvent.class, this);
        domain.attach(this, AuthenticationRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        domain.unbind(CurrentTimeEvent.class, this);
        domain.unbind(PasswordEvent.class, this);
        domain.detach(this, AuthenticationRequest.class);
        super.unbindEvents();
    }

    /**
     * Runs on the check thread. The notification window in milliseconds is days × 86,400,000, so 7
     * days gives 604,800,000, while maxPasswordAge is used as milliseconds unchanged. Any
     * exception ends the rest of the loop and is logged as a warning.
     */
    private void notifyExpiringPasswords() {
        logger.log(Level.INFO, strings[12]);
        try {
            Account[] accounts = new AccountsEvent(domain).dispatch().getAccounts();
            // The unboxing cannot hit null: the only path here runs through
            // handle(CurrentTimeEvent), which starts a pass only when both settings are non-null.
            long maxPasswordAgeMillis = maxPasswordAge;
            long notificationPeriodMillis = passwordExpirationNotificationDays.longValue() * 86400000L;
            for (Account a : accounts) {
                if (!a.isIgnorePasswordAgingRules()) {
                    Date passwordTime = a.getPasswordDate();
                    if (a.password().expiresIn(notificationPeriodMillis, maxPasswordAgeMillis)) {
                        // The expiry date passed on is the password date plus the maximum age. For
                        // example, a password date of 0 ms with an age of 86,400,000 gives an
                        // expiry one day later.
                        sendExpiryEmail(a, new Date(passwordTime.getTime() + maxPasswordAgeMillis));
                    }
                }
            }
            logger.log(Level.INFO, strings[13]);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[14], e);
        }
    }

    /**
     * An account option under strings[7] marks that a notice was sent, so an account is not mailed
     * again while that option is set. The mark is set and the account dispatched only after the
     * mail dispatch returns, so a failed send is tried again on the next pass. Accounts without a
     * valid address are logged and skipped without the mark. Any Throwable is logged, so one
     * account's failure does not stop the loop.
     */
    private void sendExpiryEmail(Account a, Date passwordExpiration) {
        if (a.getOptions().get(strings[7]) != null) return;
        if (!StringTools.isValidString(a.getEmailAddress())) {
            logger.log(Level.INFO, strings[1] + a.getLogin() + strings[0]);
            return;
        }
        try {
            String address = a.getEmailAddress();
            // The value built by buildEmailBody becomes the subject, and the result of
            // buildEmailText becomes the body.
            String subject = buildEmailBody();
            String body = buildEmailText(a, passwordExpiration);
            logger.log(Level.INFO, strings[8] + a.getLogin() + strings[2]);
            new ServiceEvent(domain, "", address, subject, body).dispatch();
            a.getOptions().put(strings[7], Boolean.TRUE);
            // Dispatches the account with its updated options after the mark has been set.
            new AccountEvent2(domain, a).dispatch();
            logger.log(Level.INFO, strings[6] + a.getLogin() + strings[5]);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[3] + a.getLogin() + strings[4], e);
        }
    }

    private String buildEmailBody() {
        return lookupString(strings[10], emailBodyTemplate);
    }

    /**
     * Resolves the configured template, with emailFilterTemplate as the fallback, and evaluates it
     * with variables built from the login and the expiry date.
     */
    private String buildEmailText(Account a, Date passwordExpiration) {
        String template = lookupString(strings[9], emailFilterTemplate);
        return (String) Variables.passwordRemainderEmailFilter(a.getLogin(), passwordExpiration).evaluate(template);
    }

    /**
     * Resolves key in the domain and passes defaultValue to getValue as the fallback.
     */
    private String lookupString(String key, String defaultValue) {
        return new TemplateLookup(domain, key).resolve().getValue(defaultValue);
    }

    /**
     * A null minimum turns the length check off. Otherwise a minimum of 8, for example, rejects a
     * 7-char password.
     */
    private void checkMinLength(char[] password) throws PasswordComplexityException {
        if (minPasswordLength != null && password.length < minPasswordLength.intValue()) throw new PasswordComplexityException(null);
    }

    /**
     * Each check for a required class of char scans for one match and returns at the first hit, so
     * an empty password always fails a required class.
     */
    private void checkUppercase(char[] password) throws PasswordComplexityException {
        if (!uppercaseRequired) return;
        for (char aPassword : password) if (Character.isUpperCase(aPassword)) return;
        throw new PasswordComplexityException(null);
    }

    private void checkLowercase(char[] password) throws PasswordComplexityException {
        if (!lowercaseRequired) return;
        for (char aPassword : password) if (Character.isLowerCase(aPassword)) return;
        throw new PasswordComplexityException(null);
    }

    private void checkDigit(char[] password) throws PasswordComplexityException {
        if (!numericRequired) return;
        for (char aPassword : password) if (Character.isDigit(aPassword)) return;
        throw new PasswordComplexityException(null);
    }

    /**
     * Any char that is neither a letter nor a digit, such as '!' or a space, meets this rule.
     */
    private void checkNonAlphaNumeric(char[] password) throws PasswordComplexityException {
        if (!nonAlphaNumericRequired) return;
        for (char aPassword : password) if (!Character.isLetterOrDigit(aPassword)) return;
        throw new PasswordComplexityException(null);
    }

    /**
     * Reuse is judged by the account's password history over the configured length; a null history
     * length turns the check off.
     */
    private void checkNotReused(char[] password, Account a) throws PasswordReusedException {
        if (equalPasswordsHistoryLength != null && a.password().alreadyUsed(password, equalPasswordsHistoryLength)) {
            throw new PasswordReusedException(null);
        }
    }

    /**
     * Expiry is reported only when the account's password compares equal to the supplied one, so a
     * non-matching password never raises PasswordExpiredException.
     */
    private void checkNotExpired(char[] password, Account a) throws PasswordExpiredException {
        if (maxPasswordAge != null && a.password().equals(password) && a.password().isExpired(maxPasswordAge)) {
            throw new PasswordExpiredException(null);
        }
    }

    /**
     * Static bridge that PasswordExpiryCheckThread calls to reach the private notification pass.
     */
    static void runExpiryCheck(PasswordPolicyEnforcer passwordPolicyEnforcer) {
        passwordPolicyEnforcer.notifyExpiringPasswords();
    }

    /**
     * A one-char input has that char XORed with a fixed constant; empty or longer inputs pass
     * through unchanged.
     */
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five constants picked by its index mod 5, then interns
     * the resulting string.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mod5 = index % 5;
            switch(mod5) {
                case 1:
                    chars[index] ^= 0x0067;
                    break;
                case 2:
                    chars[index] ^= 0x004d;
                    break;
                case 3:
                    chars[index] ^= 0x007c;
                    break;
                case 0:
                    chars[index] ^= 0x0014;
                    break;
                default:
                    chars[index] ^= 0x0070;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
