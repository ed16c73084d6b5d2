package com.elrorio.inet;

/**
 * Accessors for attributes stored in <code>ServiceContext</code>s.
 */
public class SessionAttributes2 {

    /**
     * Attribute name for the primary <code>VersionedName</code>.
     */
    private static final String primaryKey = xorDecode(toXorChars(""));

    /**
     * Attribute name for the secondary <code>VersionedName</code>.
     */
    private static final String secondaryKey = xorDecode(toXorChars(""));

    /**
     * Attribute name for the user.
     */
    private static final String userKey = xorDecode(toXorChars(""));

    /**
     * Returns the primary <code>VersionedName</code> associated with the given <code>ServiceContext</code>.
     * @param context <code>ServiceContext</code> from which to retrieve the value
     * @return primary <code>VersionedName</code>
     */
    public static VersionedName getPrimary(ServiceContext context) {
        return (VersionedName) context.getAttribute(primaryKey);
    }

    /**
     * Binds the primary <code>VersionedName</code> to the <code>ServiceContext</code>.
     * @param context <code>ServiceContext</code> on which to bind the value
     * @param primary value to bind
     */
    public static void setPrimary(ServiceContext context, VersionedName primary) {
        context.setAttribute(primaryKey, primary);
    }

    /**
     * Returns the secondary <code>VersionedName</code> associated with the given <code>ServiceContext</code>.
     * @param context <code>ServiceContext</code> from which to retrieve the value
     * @return secondary <code>VersionedName</code>
     */
    public static VersionedName getSecondary(ServiceContext context) {
        return (VersionedName) context.getAttribute(secondaryKey);
    }

    /**
     * Binds the secondary <code>VersionedName</code> to the <code>ServiceContext</code>.
     * @param context <code>ServiceContext</code> on which to bind the value
     * @param secondary value to bind
     */
    public static void setSecondary(ServiceContext context, VersionedName secondary) {
        context.setAttribute(secondaryKey, secondary);
    }

    /**
     * Returns the user associated with the given <code>ServiceContext</code>.
     * @param context <code>ServiceContext</code> from which to retrieve the user
     * @return user associated with the <code>ServiceContext</code>
     */
    public static String getUser(ServiceContext context) {
        return (String) context.getAttribute(userKey);
    }

    /**
     * Binds a user to the <code>ServiceContext</code>.
     * @param context <code>ServiceContext</code> on which to bind the user
     * @param user user to bind
     */
    public static void setUser(ServiceContext context, String user) {
        context.setAttribute(userKey, user);
    }


    protected SessionAttributes2() {
    }

    private static char[] toXorChars(String orig) {
        char[] dta = orig.toCharArray();
        if (dta.length == 1) {
            dta[0] ^= 0x5d;
        }
        return dta;
    }
    
    private static String xorDecode(char[] obs) {
        for (int i = 0, n = obs.length; i < n; ++i) {
            obs[i] ^= ((int) (i % 5) == 0 ? 'D' : (int) (i % 5) == 1 ? 'd' : (int) (i % 5) == 2
? '\u0019' : (int) (i % 5) == 3 ? 'A' : ']');
        }
        return new String(obs).intern();
    }
}
