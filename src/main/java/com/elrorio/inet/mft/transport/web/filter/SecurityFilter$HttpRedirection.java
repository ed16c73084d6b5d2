/*
 * Keeps a live copy of the web configuration for the security filter. The constructor loads the
 * current configuration through a query on the event context and then registers for
 * configuration-changed events, after which handle swaps in each new configuration. The redirect
 * flag, host and port getters all read that stored copy, and destroy unbinds the handler.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.server.WebConfigurationQuery;
import com.elrorio.inet.mft.management.server.WebConfigurationChangedEvent;
import com.elrorio.util.event.EventContext;

class SecurityFilter$HttpRedirection implements WebConfigurationChangedEvent.Handler {

    private final EventContext context;
    /**
     * Replaced as a whole by handle on each change event, so readers see whichever configuration
     * was assigned last.
     */
    private WebConfiguration configuration;

    private static final String[] literals = new String[]{decode(toChars("")), decode(toChars(""))};

    SecurityFilter$HttpRedirection(EventContext context) {
        this.context = context;
        // Loaded eagerly so the getters have a configuration before any change event arrives.
        this.configuration = new WebConfigurationQuery(this.context).load().getWebConfiguration();
        this.context.bind(WebConfigurationChangedEvent.class, this);
    }

    public void handle(WebConfigurationChangedEvent event) {
        configuration = event.getConfiguration();
    }

    public boolean redirectHttp() {
        // Both HTTPS and the redirect flag must be on, and a null configuration gives false
        // instead of an exception.
        return (configuration != null) && configuration.getHttpsEnabled() && configuration.getRedirectHttp();
    }

    public String getHost(String defaultAddress) {
        String address = configuration.getHttpsAddress();
        // If the configured HTTPS address equals either decoded literal, the caller's default host
        // is used instead.
        return address.equals(literals[0]) || address.equals(literals[1]) ? defaultAddress : address;
    }

    public int getPort() {
        return configuration.getHttpsPort();
    }

    public void destroy() {
        // Stops the event context from delivering further changes to this object.
        this.context.unbind(WebConfigurationChangedEvent.class, this);
    }

    // First step of decoding an encoded string literal
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'K';
        }
        return chars;
    }

    // Second step of decoding: XOR with a repeating five-value key
    private static String decode(char[] input) {
        int i = input.length;
        for (int j = 0; i> j; j++) {
            input[j] ^= (char) (j % 5 == 0 ? 22 :
                    j % 5 == 1 ? 38 :
                            j % 5 == 2 ? 20 :
                                    j % 5 == 3 ? 'q' :
                                            'K');
        }
        // Interning makes equal decoded strings share one instance.
        return new String(input).intern();
    }
}
