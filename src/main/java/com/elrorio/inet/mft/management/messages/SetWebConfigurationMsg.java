/*
 * Carries a web configuration, an array of tagged property resources and logo bytes as one manager
 * message. Outgoing instances get their id by firing a GetIdRequest, and incoming ones receive it
 * from the assembler's restore. accept dispatches to a SetWebConfigurationMsg$Handler, and the
 * name and parameter text come from a strings table built once at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventHandler;

public class SetWebConfigurationMsg extends ManagerMsg {

    private final WebConfiguration configuration;
    private final TaggedProperties[] resources;
    private final byte[] logoData;


    /**
     * Fires a GetIdRequest on the same context and uses the returned id as the message id, so each
     * call fires its own request before construction.
     */
    public static SetWebConfigurationMsg createOutgoing(ConnectionContext serviceContext, WebConfiguration configuration, TaggedProperties[] resources, byte[] logoData) {
        return new SetWebConfigurationMsg(serviceContext, new GetIdRequest(serviceContext).fire().getId(), configuration, resources, logoData);
    }


    /**
     * Each of the three values is checked with Assert.notNull before it is stored, and the array
     * references are kept as given, not copied.
     */
    public SetWebConfigurationMsg(ConnectionContext serviceContext, long messageId, WebConfiguration configuration, TaggedProperties[] resources, byte[] logoData) {
        super(serviceContext, messageId);

        Assert.notNull(configuration);
        this.configuration = configuration;

        Assert.notNull(resources);
        this.resources = resources;

        Assert.notNull(logoData);
        this.logoData = logoData;
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public TaggedProperties[] getResources() {
        return resources;
    }

    public byte[] getLogoData() {
        return logoData;
    }

    @Override
    public String getName() {
        // Returns the first table entry, and getParametersString appends the inherited id to the
        // second.
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[1] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SetWebConfigurationMsg$Handler)handler).handle(this);
    }

    /**
     * Filled once during class initialization; each entry runs through toChars and then decode,
     * which interns the result.
     */
    private static final String strings[] = {
        decode(toChars("")),
        decode(toChars("")),
    };

    // Obfuscated string constants are decoded with a repeating XOR mask.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xb;
        }
        return chars;
    }

    /**
     * XORs each char in place with a mask picked by index modulo 5, so index 7 uses 66 and index 9
     * uses the default 11.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 43;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 73;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
