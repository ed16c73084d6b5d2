/*
 * Describes an LDAP-backed authentication service by host, port, user DN pattern, account template
 * and flags for SSL and empty passwords. The full constructor routes each argument through its
 * setter so the same checks apply. After the no-arg constructor, the getters supply "" for host
 * and pattern and DEFAULT_PORT for the port. Two strings are produced at class load: the toString
 * description and the port-check message.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class LDAPAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor
{

    /**
     * Null only until setHost runs, because setHost asserts a valid string.
     */
    private String host;
    private int port;
    private String userDNPattern;
    private String accountTemplate;
    private boolean useSsl;
    private boolean emptyPasswordAllowed;
    public static final int DEFAULT_PORT = 389;
    private static final String strings[] = {
        decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    public LDAPAccessAuthenticationServiceDescriptor(String host, int port, String userDNPattern, String accountTemplate, boolean useSsl, boolean emptyPasswordAllowed)
    {
        setHost(host);
        setPort(port);
        setUserDNPattern(userDNPattern);
        setAccountTemplate(accountTemplate);
        setUseSsl(useSsl);
        setEmptyPasswordAllowed(emptyPasswordAllowed);
    }

    public LDAPAccessAuthenticationServiceDescriptor()
    {
    }

    public String getHost()
    {
        // An unset host reads as the empty string instead of null.
        return host == null ? "" : host;
    }

    public void setHost(String host)
    {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort()
    {
        // 389 is DEFAULT_PORT; a stored 0 from the no-arg constructor reads as 389.
        return port <= 0 ? 389 : port;
    }

    public void setPort(int port)
    {
        // Accepts 1 through 65535 inclusive, so 0 and 65536 both fail; strings[1] is the message.
        Assert.inRangeInclusive(port, 1L, 65535L, strings[1]);
        this.port = port;
    }

    public String getUserDNPattern()
    {
        return userDNPattern == null ? "" : userDNPattern;
    }

    public void setUserDNPattern(String userDNPattern)
    {
        // Only null is checked, so an empty pattern is accepted and stored.
        Assert.notNull(userDNPattern);
        this.userDNPattern = userDNPattern;
    }

    public String getAccountTemplate()
    {
        // No fallback: this returns null until a template is set, and setAccountTemplate also
        // stores null without complaint.
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate)
    {
        this.accountTemplate = accountTemplate;
    }

    public boolean getUseSsl()
    {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl)
    {
        this.useSsl = useSsl;
    }

    public boolean getEmptyPasswordAllowed()
    {
        return emptyPasswordAllowed;
    }

    public void setEmptyPasswordAllowed(boolean emptyPasswordAllowed)
    {
        this.emptyPasswordAllowed = emptyPasswordAllowed;
    }

    @Override
    public String toString()
    {
        return strings[0];
    }

    public void setAccountsDirectory(String s)
    {
    }

    /**
     * Alters only a one-character input, by XOR with the constant shared with the position-4 key
     * below.
     */
    private static char[] toXorChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 68;
        return chars;
    }

    /**
     * XORs each character in place with the key for its index modulo 5, then interns the resulting
     * String.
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
                key = 117;
                break;

            case 1:
                key = 57;
                break;

            case 2:
                key = 43;
                break;

            case 3:
                key = 59;
                break;

            default:
                key = 68;
                break;
            }
            temp[index] = (char)(ctmp ^ key);
        }

        return (new String(arr)).intern();
    }
}
