/*
 * Request that asks a ConfigurationRequestHandler to supply a SearchingServiceConfiguration. It
 * starts with no configuration; a handler fills it in through setConfiguration, and the caller
 * reads it back through getConfiguration. If no handler accepts it, onNotHandled throws
 * RequestNotHandledException. toString writes a static label built once at class load by
 * decodeChars and decodeString, then the configuration, then a closing brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

public class ConfigurationRequest implements Request<ConfigurationRequestHandler> {

    /**
     * Null until a handler calls setConfiguration, so getConfiguration returns null if it is read
     * before any handler has acted.
     */
    private SearchingServiceConfiguration configuration;

    public ConfigurationRequest() {
        super();
    }

    public boolean accept(ConfigurationRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public SearchingServiceConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Rejects null, so once set the field stays non-null, and a later call replaces the earlier
     * value.
     */
    public void setConfiguration(SearchingServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * Assigned once in the static initializer below and used by toString as its prefix.
     */
    private static final String label;

    static {
        label = decodeString(decodeChars(""));
    }


    /**
     * StringBuilder.append prints a null configuration as "null", so this method does not throw
     * before a handler has run.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(label);
        sb.append(configuration).append('}');
        return sb.toString();
    }

    /**
     * Changes only a one-character input, XORing it with 52. decodeString then XORs index 0 with
     * 101, so the net key is 52 ^ 101 = 81. Longer inputs reach decodeString unchanged.
     */
    private static char[] decodeChars(String encodedChars) {
        char[] chars = encodedChars.toCharArray();
        if (chars.length  == 1) {
            chars[0] = (char) (chars[0] ^ 52);
        }
        return chars;
    }

    // XOR-decodes a masked string constant
    private static String decodeString(char[] array) {
        // Overwrites each char in place with a key chosen by its index mod 5: 101, 56, 79, 77 or
        // 52 for remainders 0 to 4. For example, index 7 (7 mod 5 = 2) uses 79. The loop stops at
        // the array length. The result is interned, so equal results share one String instance.
        char c;
        int i = 0;
        int f = array.length;
        while(true) {
            if((f > i) && (i >= 0)) {
                c = array[i];
                switch (i % 5) {
                    case 0:
                        c = (char) (c ^ 101);
                        break;
                    case 1:
                        c = (char) (c ^ 56);
                        break;
                    case 2:
                        c = (char) (c ^ 79);
                        break;
                    case 3:
                        c = (char) (c ^ 77);
                        break;
                    default:
                        c = (char) (c ^ 52);
                }
                array[i] = c;
                i++;
            } else {
                break;
            }
        }
        String s = new String(array);
        return s.intern();
    }
}
