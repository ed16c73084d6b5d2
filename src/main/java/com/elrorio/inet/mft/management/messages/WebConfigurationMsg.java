/*
 * Carries a web configuration together with its default cipher names, login resource property sets
 * and logo bytes. It has no createOutgoing helper, so any caller must supply the id itself, just
 * as the assembler does with the id read from the stream. accept dispatches the message to a
 * WebConfigurationMsg$Handler, and the display methods read the static labels array.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventHandler;

public class WebConfigurationMsg extends ManagerMsg {

    private final WebConfiguration configuration;

    private final String[] defaultCiphers;

    private final TaggedProperties[] loginResources;

    /**
     * Stored as the reference passed in, and getLogo returns that same array, so a caller's later
     * changes to it show in the message; the same holds for both other array fields.
     */
    private final byte[] logo;

    private static final String[] labels = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    /**
     * Only null is checked for each argument; an empty cipher or resource array and a zero-length
     * logo are not tested here.
     */
    public WebConfigurationMsg(ConnectionContext context, long id, WebConfiguration configuration,
                               String[] defaultCiphers, TaggedProperties[] loginResources, byte[] logo) {
        super(context, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(defaultCiphers);
        this.defaultCiphers = defaultCiphers;
        Assert.notNull(loginResources);
        this.loginResources = loginResources;
        Assert.notNull(logo);
        this.logo = logo;
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public String[] getDefaultCiphers() {
        return defaultCiphers;
    }

    public TaggedProperties[] getLoginResources() {
        return loginResources;
    }

    public byte[] getLogo() {
        return logo;
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        // The id is appended to the prefix: id 5 yields labels[0] followed by "5".
        return labels[0] + id;
    }

    /**
     * The cast expects a WebConfigurationMsg$Handler; any other handler type causes a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((WebConfigurationMsg$Handler)eventHandler).handle(this);
    }

    // single-character strings get an extra XOR before decoding
    private static char[] prepareChars(String x) {
        char[] c = x.toCharArray();
        if (c.length == 1) {
            // For a one-character input, this XOR and the XOR with 34 at index 0 give a net key of
            // 99 ^ 34 = 65.
            c[0] = (char)(c[0] ^ 99);
        }
        return c;
    }

    // XORs each character with a key cycling through five values
    private static String decodeString(char[] chars) {
        int sz = chars.length;
        char k;
        for (int i = 0; sz > i; i++) {
            k = chars[i];
            // For example, index 3 gives 3 % 5 = 3 and XOR with 57.
            switch (i % 5) {
                case 0 : k = (char)(k ^ 34); break;
                case 1 : k = (char)(k ^ 8); break;
                case 2 : k = (char)(k ^ 93); break;
                case 3 : k = (char)(k ^ 57); break;
                default: k = (char)(k ^ 99);
            }
            chars[i] = k;
        }
        return new String(chars).intern();
    }
}
