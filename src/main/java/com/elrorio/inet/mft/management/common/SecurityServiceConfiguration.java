/*
 * Holds the settings of a security service: IP access rules and optional limits on authentication
 * time, attempts and restoring time. Each limit is a boxed value for which null passes every
 * check. The full constructor routes through the setters, so the same checks apply as for later
 * changes. The no-argument constructor leaves every field null, rules included, and skips
 * setRules' non-null check. Check messages come from a table decoded at class load by XOR with a
 * repeating five-char key.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;

public class SecurityServiceConfiguration {

    /**
     * Non-null once set through setRules or the full constructor; null only after the no-argument
     * constructor.
     */
    private IPAccessRule[] rules;
    private Long authenticationTimeout;
    private Integer maxAuthenticationAttempts;
    private Long maxAuthenticationTimeout;
    private Long restoringTimeout;

    // must be initialized before the encoded strings below
    private static final char[] encryptionKeys = {
            0x25, 0x37, 0x14, 0x11, 0x2B,
    };

    /**
     * Index 0 is shared by both timeout checks, 1 is used for attempts and 2 for the restoring
     * timeout.
     */
    private static final String[] messages = {
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars("")),
    };

    public SecurityServiceConfiguration(IPAccessRule[] rules, Long authenticationTimeout,
                                        Integer maxAuthenticationAttempts, Long maxAuthenticationTimeout, Long restoringTimeout) {
        setRules(rules);

        setAuthenticationTimeout(authenticationTimeout);

        setMaxAuthenticationAttempts(maxAuthenticationAttempts);

        setMaxAuthenticationTimeout(maxAuthenticationTimeout);

        setRestoringTimeout(restoringTimeout);

    }

    public SecurityServiceConfiguration() {
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    public void setRules(IPAccessRule[] rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    public Long getAuthenticationTimeout() {
        return authenticationTimeout;
    }

    public void setAuthenticationTimeout(Long authenticationTimeout) {
        // Must be null or positive: 0 and -1 both fail, while 1 passes.
        Assert.isTrue(authenticationTimeout == null || authenticationTimeout > 0, messages[0]);
        this.authenticationTimeout = authenticationTimeout;
    }

    public Integer getMaxAuthenticationAttempts() {
        return maxAuthenticationAttempts;
    }

    public void setMaxAuthenticationAttempts(Integer maxAuthenticationAttempts) {
        // Null or at least 1; zero attempts is refused.
        Assert.isTrue(maxAuthenticationAttempts == null || maxAuthenticationAttempts > 0, messages[1]);
        this.maxAuthenticationAttempts = maxAuthenticationAttempts;
    }

    public Long getMaxAuthenticationTimeout() {
        return maxAuthenticationTimeout;
    }

    public void setMaxAuthenticationTimeout(Long maxAuthenticationTimeout) {
        Assert.isTrue(maxAuthenticationTimeout == null || maxAuthenticationTimeout > 0, messages[0]);
        this.maxAuthenticationTimeout = maxAuthenticationTimeout;
    }

    public Long getRestoringTimeout() {
        // Null reads back as 0, so this getter never returns null, unlike the other limit getters.
        return restoringTimeout != null ? restoringTimeout : new Long(0);
    }

    public void setRestoringTimeout(Long restoringTimeout) {
        // Unlike the other limits, 0 is allowed here; the check runs on intValue(), the value
        // narrowed to int.
        Assert.isTrue(restoringTimeout == null || restoringTimeout.intValue() >= 0, messages[2]);
        this.restoringTimeout = restoringTimeout;
    }

    //
    // xor stuff
    //
    private static char[] toXoredChars(String msg) {
        char[] chars = msg.toCharArray();
        // A one-char input is XOR-ed here with the last key, 0x2B, and then in xorDecode with the
        // first key.
        if (chars.length == 1)
            chars[0]^= 0x2B;

        return chars;
    }

    private static String xorDecode(char[] bytes) {
        char[] temp = new char[bytes.length];
        for (int i = 0; i < temp.length; i++)
            temp[i] = (char)(bytes[i] ^ encryptionKey(i % 5));

        return new String(temp).intern();
    }

    private static char encryptionKey(int index) {
        return encryptionKeys[index];
    }
}
