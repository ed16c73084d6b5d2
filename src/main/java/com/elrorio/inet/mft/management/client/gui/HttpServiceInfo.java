/*
 * Describes an HTTP service descriptor for display: a fixed title, address and port texts built
 * from the server's web configuration, and a check for whether a given address and port are in
 * use. The address and port texts follow one pattern: for each protocol the descriptor allows, a
 * prefix followed by the configured value, or by a placeholder when that protocol is disabled in
 * the configuration, with a separator only when both parts appear. The web configuration is
 * fetched from NetworkInfoProvider on every call, and failures give a blank text or false.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

class HttpServiceInfo
    implements ServiceInfo
{

    private final EventContext context;
    private final HttpServiceDescriptor descriptor;
    private static final String strings[] = {
        HttpServiceInfo.decodeString(HttpServiceInfo.decodeChars("")), HttpServiceInfo.decodeString(HttpServiceInfo.decodeChars("")), HttpServiceInfo.decodeString(HttpServiceInfo.decodeChars("")), HttpServiceInfo.decodeString(HttpServiceInfo.decodeChars("")), HttpServiceInfo.decodeString(HttpServiceInfo.decodeChars(""))
    };

    public HttpServiceInfo(EventContext eventcontext, HttpServiceDescriptor httpservicedescriptor)
    {
        Assert.notNull(eventcontext);
        context = eventcontext;
        Assert.notNull(httpservicedescriptor);
        descriptor = httpservicedescriptor;
    }

    public String getTitle()
    {
        return strings[4];
    }

    public String getAddress()
    {
        try
        {
            WebConfiguration webconfiguration = NetworkInfoProvider.getInstance(context).getWebConfiguration();
            StringBuffer stringbuffer = new StringBuffer();
            if(descriptor.getHttpAllowed())
            {
                // The HTTP part starts with strings[2], followed by the address or, when HTTP is
                // disabled, strings[1].
                stringbuffer.append(strings[2]).append(webconfiguration.getHttpEnabled() ? webconfiguration.getHttpAddress() : strings[1]);
            }
            if(descriptor.getHttpsAllowed())
            {
                // The separator strings[3] is written only when an HTTP part came first, so with
                // only HTTPS allowed the text starts with strings[0].
                stringbuffer.append(stringbuffer.length() <= 0 ? "" : strings[3]);
                stringbuffer.append(strings[0]).append(webconfiguration.getHttpsEnabled() ? webconfiguration.getHttpsAddress() : strings[1]);
            }
            return stringbuffer.toString();
        }
        catch(Throwable throwable)
        {
            // Failure gives a single space, while a descriptor that allows neither protocol gives
            // an empty string.
            return " ";
        }
    }

    public String getPortText()
    {
        try
        {
            WebConfiguration webconfiguration = NetworkInfoProvider.getInstance(context).getWebConfiguration();
            StringBuffer stringbuffer = new StringBuffer();
            if(descriptor.getHttpAllowed())
            {
                // Same layout as getAddress, but with the configured port numbers written as
                // decimal text.
                stringbuffer.append(strings[2]).append(webconfiguration.getHttpEnabled() ? Integer.toString(webconfiguration.getHttpPort()) : strings[1]);
            }
            if(descriptor.getHttpsAllowed())
            {
                stringbuffer.append(stringbuffer.length() <= 0 ? "" : strings[3]);
                stringbuffer.append(strings[0]).append(webconfiguration.getHttpsEnabled() ? Integer.toString(webconfiguration.getHttpsPort()) : strings[1]);
            }
            return stringbuffer.toString();
        }
        catch(Throwable throwable)
        {
            return " ";
        }
    }

    public String getDetails()
    {
        return "";
    }

    public ServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    public boolean usesAlias(String s)
    {
        return false;
    }

    public boolean isBoundTo(String s, int i)
    {
        try
        {
            WebConfiguration webconfiguration = NetworkInfoProvider.getInstance(context).getWebConfiguration();
            // True when the given address and port match either the HTTP or the HTTPS binding,
            // whether or not the descriptor allows that protocol or the configuration enables it.
            return InetTools.sameBinding(s, i, webconfiguration.getHttpAddress(), webconfiguration.getHttpPort()) || InetTools.sameBinding(s, i, webconfiguration.getHttpsAddress(), webconfiguration.getHttpsPort());
        }
        catch(Throwable throwable)
        {
            return false;
        }
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x13.
     */
    private static char[] decodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            char c = chars[0];
            chars[0] = (char)(c ^ 0x13);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5 (0x52, 0x4a, 0x38, 0x36,
     * 0x13), then interns the string.
     */
    private static String decodeString(char input[])
    {
        char chars[] = input;
        int i = chars.length;
        for(int j = 0; i > j; j++)
        {
            char c = chars[j];
            switch(j % 5)
            {
            case 0: // '\0'
                chars[j] = (char)(c ^ 0x52);
                break;

            case 1: // '\001'
                chars[j] = (char)(c ^ 0x4a);
                break;

            case 2: // '\002'
                chars[j] = (char)(c ^ 0x38);
                break;

            case 3: // '\003'
                chars[j] = (char)(c ^ 0x36);
                break;

            default:
                chars[j] = (char)(c ^ 0x13);
                break;
            }
        }

        return (new String(chars)).intern();
    }
}
