package com.elrorio.inet.util;

import java.net.MalformedURLException;
import java.util.Properties;

/**
 * <P>Utility class to parse a URL String to extract its various parts such as:
 * <PRE>
 *    Protocol
 *    Host
 *    Port
 *    Path
 *    File.
 *    Authority
 *    Query
 *    Reference
 * </PRE>
 */
public class URLParser {
    /**
     * The complete URL.
     */
    String whole = null;
    /**
     * The server of the URL.
     */
    String server = null;
    /**
     * The port of the URL.
     */
    int port = -1;
    /**
     * The path of the URL.
     */
    String path = null;
    /**
     * The file of the URL.
     */
    String file = null;
    /**
     * The authority of the URL.
     */
    String authority = null;
    /**
     * The protocol of the URL.
     */
    String protocol = null;
    /**
     * The query of the URL.
     */
    String query = null;
    /**
     * The reference of the URL.
     */
    String reference = null;
    /**
     * The default port for each protocol.
     * You can also add your own protocol and default port here to be parsed.
     */
    public static Properties protocols;

    private static final String[] encodedStrings = {
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")), xorToString(xorChars("")),
            xorToString(xorChars("")), xorToString(xorChars("")),
            xorToString(xorChars("")), xorToString(xorChars("")),
            xorToString(xorChars("")), xorToString(xorChars("")),
            xorToString(xorChars("")), xorToString(xorChars(""))
    };

    static {
        protocols = new Properties();
        protocols.put(xorToString(xorChars("")), xorToString(xorChars("")));
        protocols.put(xorToString(xorChars("")), xorToString(xorChars("")));
        protocols.put(xorToString(xorChars("")), xorToString(xorChars("")));
        protocols.put(xorToString(xorChars("")), xorToString(xorChars("")));
    }

    /**
     * Creates a URLParser object which can parse the String representation
     * of a URL.  This lets you determine it constituent parts such as
     * its protocol, host, port, path, file, authority, query, and reference.
     */
    public URLParser(String sURL)
            throws MalformedURLException {
        parse(sURL);
    }

    /**
     * Parses the supplied URL into the following components:
     * protocol, host, port, authority, path, file, query, and reference.
     * If the parse is unsuccessful a MalformedURLException is thrown.
     *
     * @param sURL The URL String to parse.
     */
    public void parse(String sURL)
            throws MalformedURLException {
        int portStart;
        int locationEnd;
        int queryStart;
        int referenceStart;
        int finalSlash;

        // initialize the variables.
        whole = null;
        server = null;
        port = -1;
        path = null;
        file = null;
        authority = null;
        protocol = null;
        query = null;
        reference = null;

        try {
            whole = new String(sURL);
            String orig = new String(sURL);

            // protocol ends right before the first separator.
            portStart = orig.indexOf(encodedStrings[0]);
            if (portStart == -1) {
                throw new MalformedURLException(encodedStrings[2]);
            } else {
                protocol = orig.substring(0, portStart).toLowerCase();
                orig = orig.substring(portStart + 1);
            }

            // skip leading separators.
            while (orig.startsWith("")) {
                orig = orig.substring(1);
            }
            locationEnd = orig.indexOf("");
            String loc = null;
            boolean special = false;

            // no location end found: the rest is the location.
            if (locationEnd < 1) {
                loc = new String(orig);
                special = true;
            } else {
                loc = orig.substring(0, locationEnd);
                orig = orig.substring(locationEnd);
            }

            // now get authority, port and server.
            portStart = loc.lastIndexOf("");
            if (portStart > 0) {
                authority = loc.substring(0, portStart);
                loc = loc.substring(portStart + 1);
            }
            portStart = loc.indexOf(':');

            if (portStart > -1) {
                server = loc.substring(0, portStart);
                port = Integer.parseInt(loc.substring(portStart + 1));
            } else {
                server = loc;
                Object s = (Object) protocols.get(protocol);
                if (s != null) {
                    port = Integer.parseInt((String) s);
                } else {
                    // default for non-registered protocol.
                    port = -1;
                }
            }

            if (special) {
                path = new String("");
                return;
            }

            referenceStart = orig.indexOf('#');
            if (referenceStart > -1) {
                reference = orig.substring(referenceStart + 1);
                orig = orig.substring(0, referenceStart);
            }
            queryStart = orig.indexOf('?');
            if (queryStart > -1) {
                query = orig.substring(queryStart + 1);
                orig = orig.substring(0, queryStart);
            }

            finalSlash = orig.lastIndexOf('/');
            if (finalSlash == 0) {
                path = new String(orig);
                String rest = orig.substring(finalSlash + 1);
                if (rest.length() > 0) {
                    file = new String(rest);
                }
            } else if (finalSlash != -1) {
                path = new String(orig);
                String rest = orig.substring(finalSlash + 1);
                if (rest.length() > 0) {
                    file = new String(rest);
                }
            } else {
                path = new String(orig);
            }
        } catch (Exception e) {
            throw new MalformedURLException(encodedStrings[1]);
        }
    }

    /**
     * Prints the parsed parts of the URL.
     */
    private static void debug(URLParser p) {
        System.out.println(encodedStrings[7]);
        System.out.println(encodedStrings[10] + p.getURLString());
        System.out.println(encodedStrings[4] + p.getProtocol());
        System.out.println(encodedStrings[8] + p.getHost());
        System.out.println(encodedStrings[11] + p.getPort());
        System.out.println(encodedStrings[5] + p.getAuthority());
        System.out.println(encodedStrings[12] + p.getPath());
        System.out.println(encodedStrings[3] + p.getFile());
        System.out.println(encodedStrings[9] + p.getQuery());
        System.out.println(encodedStrings[6] + p.getReference());
        System.out.println(encodedStrings[7]);
    }

    /**
     * @return The Host name part of the URL.
     */
    public String getHost() {
        return server;
    }

    /**
     * @return The Port from the URL or the default port.
     */
    public int getPort() {
        return port;
    }

    /**
     * @return The Path from the URL.
     */
    public String getPath() {
        return path;
    }

    /**
     * @return The File name from the URL.
     */
    public String getFile() {
        return file;
    }

    /**
     * @return The Authority from the URL.
     */
    public String getAuthority() {
        return authority;
    }

    /**
     * @return The Protocol from the URL.
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * @return The Query String from the URL.
     */
    public String getQuery() {
        return query;
    }

    /**
     * @return The Reference String from the URL.
     */
    public String getReference() {
        return reference;
    }

    /**
     * @return The URL as a String that was parsed by the URL Parser.
     */
    public String getURLString() {
        return whole;
    }

    private static char[] xorChars(String p) {
        char[] ca = p.toCharArray();
        if (ca.length == 1) {
            ca[0] ^= 0x52;
        }
        return ca;
    }

    private static String xorToString(char[] ca) {
        int cal = ca.length;
        for (int i = 0; i < cal; i++) {
            int xi = 82;
            switch (i % 5) {
                case 0:
                    xi = 1;
                    break;
                case 1:
                    xi = 40;
                    break;
                case 2:
                    xi = 43;
                    break;
                case 3:
                    xi = 79;
                    break;
                case 4:
                    xi = 82;
                    break;
            }
            ca[i] ^= xi;
        }
        return new String(ca).intern();
    }
}
