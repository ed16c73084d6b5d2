/*
 * Describes a WebDAV service for display. Address and port text are built from the protocols the
 * descriptor allows and from the WebConfiguration, which is fetched from NetworkInfoProvider on
 * every call. isBoundTo tests whether an address and port match either configured binding. Errors
 * while reading the configuration are swallowed and replaced by fallback values.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

class ServiceEndpointImpl implements ServiceInfo {
    /**
     * Index 0 is the HTTP prefix, 1 the HTTPS prefix, 2 the separator between the two, 3 the
     * placeholder for a disabled protocol, and 4 the title.
     */
    private static final String[] labels = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };
    private final EventContext context;
    private final WebDavServiceDescriptor descriptor;

    public ServiceEndpointImpl(EventContext context, WebDavServiceDescriptor descriptor) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getDetails() {
        return "";
    }

    public String getTitle() {
        return labels[4];
    }

    public String getAddress() {
        try {
            WebConfiguration config = NetworkInfoProvider.getInstance(context).getWebConfiguration();
            StringBuffer urls = new StringBuffer();
            // A protocol that the descriptor allows but the configuration disables shows
            // labels[3]. For example, with both protocols allowed and only HTTP enabled, the text
            // is labels[0] + the HTTP address + labels[2] + labels[1] + labels[3].
            if (descriptor.getHttpAllowed()) {
                urls.append(labels[0]).append(config.getHttpEnabled() ? config.getHttpAddress() : labels[3]);
            }
            if (descriptor.getHttpsAllowed()) {
                // The separator is added only after earlier text, so an HTTPS-only service starts
                // with labels[1].
                urls.append(urls.length() > 0 ? labels[2] : "");
                urls.append(labels[1]).append(config.getHttpsEnabled() ? config.getHttpsAddress() : labels[3]);
            }
            return urls.toString();
        } catch (Throwable ignored) {
        }
        // A single space is returned when an exception occurs; a service with neither protocol
        // allowed returns an empty string instead.
        return " ";
    }

    /**
     * Same layout as getAddress, with each port number in place of the address.
     */
    public String getPortText() {
        try {
            WebConfiguration config = NetworkInfoProvider.getInstance(context).getWebConfiguration();
            StringBuffer ports = new StringBuffer();
            if (descriptor.getHttpAllowed()) {
                ports.append(labels[0])
                        .append(config.getHttpEnabled() ? Integer.toString(config.getHttpPort()) : labels[3]);
            }
            if (descriptor.getHttpsAllowed()) {
                ports.append(ports.length() > 0 ? labels[2] : "");
                ports.append(labels[1])
                        .append(config.getHttpsEnabled() ? Integer.toString(config.getHttpsPort()) : labels[3]);
            }
            return ports.toString();
        } catch (Throwable ignored) {
        }
        return " ";
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Always false.
     */
    public boolean usesAlias(String address) {
        return false;
    }

    /**
     * Compares against both configured bindings without checking the enabled flags or the
     * descriptor's allowed protocols; any exception gives false.
     */
    public boolean isBoundTo(String address, int port) {
        try {
            WebConfiguration config = NetworkInfoProvider.getInstance(context).getWebConfiguration();
            return InetTools.sameBinding(address, port, config.getHttpAddress(), config.getHttpPort())
                    || InetTools.sameBinding(address, port, config.getHttpsAddress(), config.getHttpsPort());
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Changes only a one-char input, by XOR with a fixed constant.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 108);
        }
        return chars;
    }

    /**
     * XORs each char with one of five cycling keys chosen by index mod 5, then interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, n; i < (n = chars.length); ++i) {
            chars[i] = (char) (chars[i] ^ ((char) (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 108 : 1) : 65) : 109) : 110)));
        }
        return new String(chars).intern();
    }
}
