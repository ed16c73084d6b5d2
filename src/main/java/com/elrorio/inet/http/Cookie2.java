package com.elrorio.inet.http;

import java.util.StringTokenizer;

/**
 * A cookie read from a Set-Cookie response header: its name, value and domain.
 */
public class Cookie2 {
    private String name;
    private String value;
    private String domain;

    /**
     * Reads the cookie from a header line, "Set-Cookie: name=value; Domain=...; ...".
     */
    public void parse(byte[] header) {
        String text = new String(header).trim();
        int colon = text.indexOf(':');
        int equals = text.indexOf('=');
        if (colon >= 0 && (equals < 0 || colon < equals)) {
            text = text.substring(colon + 1);
        }
        StringTokenizer tokens = new StringTokenizer(text, ";");
        boolean first = true;
        while (tokens.hasMoreTokens()) {
            String pair = tokens.nextToken().trim();
            int eq = pair.indexOf('=');
            String key = (eq < 0 ? pair : pair.substring(0, eq)).trim();
            String val = eq < 0 ? "" : unquote(pair.substring(eq + 1).trim());
            if (first) {
                name = key;
                value = val;
                first = false;
            } else if (key.equalsIgnoreCase("domain") && val.length() > 0) {
                domain = val.startsWith(".") ? val.substring(1) : val;
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** The domain the cookie names, or null if it names none (then it belongs to the request host). */
    public String getDomain() {
        return domain;
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"' ? s.substring(1, s.length() - 1) : s;
    }
}
