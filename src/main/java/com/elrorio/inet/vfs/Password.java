package com.elrorio.inet.vfs;

import com.elrorio.Md5Digest;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a password with an associated password history.
 */
public class Password {

    private static final int MAX_HISTORY = 100;

    private byte[] hash;
    private Date creationDate;
    private List history;

    private static final String[] messages = {
        decrypt(stringToChars("")),
        decrypt(stringToChars(""))
    };

    /**
     * Constructs a {@link Password} from the given arguments.
     *
     * @param hash hash data.
     * @param creationDate creation date.
     * @param history collection of (hex formatted) hash values from prior passwords.
     */
    private Password(byte[] hash, Date creationDate, List history) {
        this.hash = hash;
        this.creationDate = creationDate;
        this.history = new LinkedList(history);
    }

    /**
     * Constructs a {@link Password}.
     */
    public Password() {
        hash = new byte[0];
        creationDate = null;
        history = new LinkedList();
    }

    /**
     * Constructs a {@link Password} with the given string <code>s</code>.
     *
     * @param s string.
     */
    public Password(char[] s) {
        this();
        setPassword(s);
    }

    /**
     * Constructs this password with properties of <code>that</code>.
     *
     * @param that other password.
     */
    public Password(Password that) {
        this(that.hash, that.creationDate, that.history);
    }

    /**
     * Returns the password's hash bytes.
     *
     * @return hashed password bytes.
     */
    public byte[] getHash() {
        return hash;
    }

    /**
     * Sets the password's hash bytes.
     *
     * @param hash hash bytes.
     */
    public void setHash(byte[] hash) {
        Assert.notNull(hash);

        this.hash = hash;
    }

    /**
     * Returns the creation date that the <code>hash</code> applies to. May be <code>null</code>.
     *
     * @return creation date or <code>null</code> if not available.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Sets the creation date that the <code>hash</code> applies to. May be <code>null</code>.
     *
     * @param creationDate creation date (may be <code>null</code>).
     */
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Returns a collection of (hex formatted) hash values from prior passwords. May not be <code>null</code>.
     *
     * @return collection of (hex formatted) hash values from prior passwords.
     */
    public List getHistory() {
        return history;
    }

    /**
     * Sets the collection of (hex formatted) hash values from prior passwords. May not be <code>null</code>.
     *
     * @param history collection of (hex formatted) hash values from prior passwords.
     */
    public void setHistory(List history) {
        Assert.notNull(history);
        this.history = history;
    }

    /**
     * Returns <code>true</code> if no password is stored; otherwise <code>false</code>
     *
     * @return <code>true</code> if no password is stored; otherwise <code>false</code>
     */
    public boolean isVoid() {
        return hash.length == 0;
    }

    /**
     * Returns <code>true</code> iff the password is expired with respect to the given expire period;
     * otherwise <code>false</code>.  An indeterminate state is considered as <em>not</em> expired.
     *
     * @param expirePeriod expiration period in milliseconds.
     * @return <code>true</code> iff the password is expired; otherwise <code>false</code>.
     */
    public boolean isExpired(long expirePeriod) {
        return (creationDate == null) ? false : (expirePeriod < (System.currentTimeMillis()-creationDate.getTime()));
    }

    /**
     * Returns <code>true</code> iff the password is about to expire with respect to the given expire
     * period and warning period; otherwise <code>false</code>.  An indeterminate state is considered
     * as <em>not</em> warning of an expiration.
     *
     * @param warningPeriod warning period in milliseconds.
     * @param  expirePeriod expiration period in milliseconds.
     * @return <code>true</code> iff the password is expiring; otherwise <code>false</code>.
     */
    public boolean expiresIn(long warningPeriod, long expirePeriod) {
        return (creationDate == null) ? false : (warningPeriod >= (expirePeriod - (System.currentTimeMillis()-creationDate.getTime())));
    }

    /**
     * Returns <code>true</code> iff the specified password is equivalent to the stored password.
     *
     * @param password password to compare.
     * @return <code>true</code> if the specified password is equivalent to the stored password; otherwise <code>false</code>.
     */
    public boolean equals(char[] password) {
        Assert.notNull(password);
        return isVoid() || Arrays.equals(hash, computeHash(password));
    }

    /**
     * Stores the specified password.
     *
     * @param password password to store.
     */
    public void setPassword(char[] password) {
        byte[] nhash = (password.length > 0)
                ? computeHash(password)
                : new byte[]{};

        if (!isVoid()) {
            history.add(0, HexFormat.formatData(hash));
            if (history.size() > MAX_HISTORY) {
                history.remove(history.size()-1);
            }
        }

        hash = nhash;
        creationDate = new Date();
    }

    /**
     * Returns <code>true</code> iff the specified <code>password</code> has been used within the last
     * <code>num</code> password changes (inclusive of the current password); otherwise <code>false</code>.
     *
     * @param password password.
     * @param num number.
     * @return <code>true</code> iff the specified <code>password</code> has been used within the last
     * <code>num</code> password changes (inclusive of the current password); otherwise <code>false</code>.
     */
    public boolean alreadyUsed(char[] password, int num) {
        Assert.greater(num, 0L, messages[1]);

        String shash = HexFormat.formatData((password.length > 0)
                ? computeHash(password)
                : new byte[]{});

        if (!isVoid() && shash.equals(HexFormat.formatData(hash))) {
            return true;
        }

        num--;
        int index = 0;
        int size = Math.min(num, history.size());

        while (index < size) {
            if (shash.equals(history.get(index))) {
                return true;
            }
            index++;
        }

        return false;
    }

    private byte[] computeHash(char[] s) {
        Md5Digest md5 = new Md5Digest();
        return md5.transform(StringTools.encode(new String(s),
                            messages[0]));
    }

    private static char[] stringToChars(String encString) {
        char[] encochars = encString.toCharArray();
        if ((encochars.length == 1)) encochars[0] = (char) (encochars[0]^0x48);
        return encochars;
    }

    // Decodes an obfuscated string by XOR-ing each char with a key cycling over five values.
    private static String decrypt(char[] encochars) {

        char[] decChars = encochars;
        int index = 0;
        int len = 0;

        for (int enc_length = decChars.length; enc_length > len; ) {
            char ch = decChars[index];

            switch (Math.abs(len % 5)) {
                case 0: decChars[index] = (char) (ch ^ 80); break;
                case 1: decChars[index] = (char) (ch ^ 76); break;
                case 2: decChars[index] = (char) (ch ^ 61); break;
                case 3: decChars[index] = (char) (ch ^ 41); break;
                default: decChars[index] = (char) (ch ^ 72);
            }

            index++;
            len++;
        }

        String decoded = new String (decChars);
        return decoded.intern();
    }

}
