/*
 * Describes an LDAP authentication service: server host and port, a bind DN, a separate search DN,
 * password, base DN, search filter, account template, SSL flag and an optional Hasher class name.
 * Getters turn unset strings into "" and an unset port into DEFAULT_PORT. getHasher builds a
 * Hasher by reflection from the stored class name. The copy constructor rebuilds another
 * descriptor through the same validating setters.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public class LDAPAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor
{

    private String host;
    private int port;
    private String userDN;
    private String searchUserDN;
    private String password;
    private String baseDN;
    private String filter;
    private String accountTemplate;
    private String hasherClassName;
    private boolean useSsl;
    public static final int DEFAULT_PORT = 389;
    private static final String description = decodeString(toXorChars(""));

    public LDAPAuthenticationServiceDescriptor(String host, int port, String userDN, String searchUserDN, String password, String baseDN, String filter, 
            String accountTemplate, String hasherClassName, boolean useSsl)
    {
        setHost(host);
        setPort(port);
        setUserDN(userDN);
        setSearchUserDN(searchUserDN);
        setPassword(password);
        setBaseDN(baseDN);
        setFilter(filter);
        setAccountTemplate(accountTemplate);
        setHasherClassName(hasherClassName);
        setUseSsl(useSsl);
    }

    public LDAPAuthenticationServiceDescriptor(LDAPAuthenticationServiceDescriptor other)
    {
        // Reads other's raw fields rather than its getters, so unset values reach the setters as
        // null or 0 instead of as their getter defaults.
        this(other.host, other.port, other.userDN, other.searchUserDN, other.password, other.baseDN, other.filter, other.accountTemplate, other.hasherClassName, other.useSsl);
    }

    public LDAPAuthenticationServiceDescriptor()
    {
    }

    public String getHost()
    {
        return host == null ? "" : host;
    }

    public void setHost(String host)
    {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort()
    {
        // 389 is DEFAULT_PORT, returned while the field is zero or negative.
        return port <= 0 ? 389 : port;
    }

    public void setPort(int port)
    {
        // The allowed range is left to Assert.isValidPort, whereas the access-authentication
        // descriptor spells out 1 to 65535 itself.
        Assert.isValidPort(port);
        this.port = port;
    }

    public String getUserDN()
    {
        return userDN == null ? "" : userDN;
    }

    public void setUserDN(String userDN)
    {
        Assert.notNull(userDN);
        this.userDN = userDN;
    }

    public String getSearchUserDN()
    {
        // Falls back to the raw userDN field, not getUserDN, so this yields null when neither DN
        // is set where getUserDN would give "".
        return searchUserDN == null ? userDN : searchUserDN;
    }

    public void setSearchUserDN(String searchUserDN)
    {
        Assert.notNull(searchUserDN);
        this.searchUserDN = searchUserDN;
    }

    public String getPassword()
    {
        return password == null ? "" : password;
    }

    public void setPassword(String password)
    {
        // Only null is rejected, so an empty password is stored as given.
        Assert.notNull(password);
        this.password = password;
    }

    public String getBaseDN()
    {
        return baseDN == null ? "" : baseDN;
    }

    public void setBaseDN(String baseDN)
    {
        Assert.notNull(baseDN);
        this.baseDN = baseDN;
    }

    public String getFilter()
    {
        return filter == null ? "" : filter;
    }

    public void setFilter(String filter)
    {
        Assert.notNull(filter);
        this.filter = filter;
    }

    public String getAccountTemplate()
    {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate)
    {
        this.accountTemplate = accountTemplate;
    }

    public String getHasherClassName()
    {
        // An unset class name reads as "", which getHasher treats the same as null.
        return hasherClassName == null ? "" : hasherClassName;
    }

    public void setHasherClassName(String hasherClassName)
    {
        this.hasherClassName = hasherClassName;
    }

    public Hasher getHasher() throws Exception
    {
        // Returns null when StringTools.isValidString rejects the stored name; otherwise loads the
        // class by name, calls its public no-arg constructor and casts the instance to Hasher.
        // Failures propagate to the caller, e.g. naming a class that does not implement Hasher
        // ends in ClassCastException.
        return StringTools.isValidString(hasherClassName) ? (Hasher)Class.forName(hasherClassName).newInstance() : null;
    }

    public boolean getUseSsl()
    {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl)
    {
        this.useSsl = useSsl;
    }

    @Override
    public String toString()
    {
        return description;
    }

    public void setAccountsDirectory(String s)
    {
    }

    /**
     * A one-character input is XORed with the constant that decodeString uses at positions where i
     * % 5 is 4.
     */
    private static char[] toXorChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 54;
        return chars;
    }

    /**
     * Rewrites the array in place, each character XORed with the key for its index modulo 5, and
     * returns the interned String.
     */
    private static String decodeString(char as[])
    {
        int len = as.length;
        char arr[] = as;
        for(int i = 0; i < len; i++)
        {
            char temp[] = arr;
            int index = i;
            char ctmp = temp[index];
            int key;
            switch(i % 5)
            {
            case 0:
                key = 93;
                break;

            case 1:
                key = 83;
                break;

            case 2:
                key = 28;
                break;

            case 3:
                key = 68;
                break;

            default:
                key = 54;
                break;
            }
            temp[index] = (char)(ctmp ^ key);
        }

        return (new String(arr)).intern();
    }
}
