package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.UserRoot;

/**
 * Static attribute keys to access a connection's login info.
 */
public class UserAttributes {

    private static final String accountAttr;

    private static final String groupAttr;

    private static final String userRootAttr;

    static {
        groupAttr = unscrambleString(scrambleChars(""));
      userRootAttr = unscrambleString(scrambleChars(""));
      accountAttr = unscrambleString(scrambleChars(""));
    }

    /**
     * Returns the account attribute.
     *
     * @param context the service context.
     * @return the account.
     */
    public static Account getAccount(ServiceContext context) {
        return ((Account) context.getAttribute(accountAttr));
    }

    /**
     * Sets the account attribute.
     *
     * @param account the account.
     * @param context the context.
     */
    public static void setAccount(Account account, ServiceContext context) {
        context.setAttribute(accountAttr, account);
    }

    /**
     * Returns the group attribute.
     *
     * @param context the context.
     * @return the group.
     */
    public static Group getGroup(ServiceContext context) {
        return ((Group) context.getAttribute(groupAttr));
    }

    /**
     * Sets the group attribute.
     *
     * @param group the group.
     * @param context the context.
     */
    public static void setGroup(Group group, ServiceContext context) {
        context.setAttribute(groupAttr, group);
    }

    /**
     * Gets the user root attribute.
     *
     * @param context the context.
     * @return the user root.
     */
    public static UserRoot getUserRoot(ServiceContext context) {
        return ((UserRoot) context.getAttribute(userRootAttr));
    }

    /**
     * Sets the user root attribute.
     *
     * @param userRoot the user root.
     * @param context the context.
     */
    public static void setUserRoot(UserRoot userRoot, ServiceContext context) {
        context.setAttribute(userRootAttr, userRoot);
    }

    private static char[] scrambleChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            int index = 0;
            c[index] = (char) (c[index] ^ 60);
        }
        return c;
    }

    private static String unscrambleString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 37);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 58);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 27);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 8);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 60);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
