package com.elrorio.inet.http;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.ssl2.SslProxyConnection;
import com.elrorio.inet.util.URLParser;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class performs the standard HTTP operations, like GET and POST, used by Web servers.
 * 302 HTTP messages, which usually represent a request to redirect the client to a different
 * location, are automatically processed by this class, so the methods return when the web server
 * responds with the final document. Cookies received are kept per domain and sent with later
 * requests.
 */
public class HttpClient {

    // cookie jar
    private Hashtable cookies = new Hashtable();  // (key = domain, value = cookie vector)

    // connection used to send http requests
    private HttpConnection2 connection;

    /**
     * If true causes the client to store cookies received in responses. The default is true.
     */
    private boolean followRedirects = true;

    /**
     * If true causes stdout debug messages to be generated.
     */
    private boolean debug = false;

    /**
     * Print stream to send debugging messages to if #debug set to true.
     */
    private PrintStream debugStream = System.out;

    /**
     * Creates a new HTTP client.
     */
    public HttpClient() {
        connection = new HttpConnection2();
    }

    /**
     * Creates a new HTTP client.
     *
     * @param connection object to use to send requests
     */
    public HttpClient(HttpConnection2 connection) {
        this.connection = connection;
    }

    /**
     * Sends an HTTP request to the given URL.
     *
     * @param  uri URL of target
     * @param  postData data to send
     * @return    response returned by uri
     * @throws HttpException on error
     */
    public MailMessage post(String uri, String postData) throws HttpException {
        // synchronize function to ensure only one client used at once.
        synchronized (this) {
            // create and send http request to url
            HttpRequest request = new HttpRequest(uri, postData);

            return (execute(request));
        }
    }

    /**
     * Sends an HTTP request to the given URL.
     *
     * @param  uri URL of target
     * @return    response returned by uri
     * @throws HttpException on error
     */
    public MailMessage get(String uri) throws HttpException {
        // synchronize function to ensure only one client used at once.
        synchronized (this) {
            log(strings[17] + uri);
            return (execute(new HttpRequest(uri)));
        }
    }

    /**
     * Sends an HTTP request to the given URL.
     *
     * @param  request HTTP request object
     * @return    response returned for request
     * @throws HttpException on error
     */
    public MailMessage execute(HttpRequest request) throws HttpException {
        synchronized (this) {
            MailMessage response;

            String uri = request.getUrl();

            // check request type, change connection if necessary
            if (uri.toLowerCase().startsWith(strings[7])) {
                if (!(connection instanceof SslProxyConnection)) {
                    // change connection to use ssl
                    connection = new SslProxyConnection();
                    connection.setDebug(debug);
                }
            } else {
                if (connection instanceof SslProxyConnection) {
                    // not ssl, so use normal connection class
                    connection = new HttpConnection2();
                    connection.setDebug(debug);
                }
            }

            // add cookie, if it applies
            addCookies(request);
            // send request
            response = connection.execute(request);
            // store cookies from the reply
            if (followRedirects) {
                try {
                    storeCookies(request, response);
                } catch (HeaderException e) {
                    throw new HttpException(e.getMessage(), e);
                }
            }

            // handle redirections
            while (response.getPriority() == 302) {
                // grab location and update uri to next request (relative or absolute url)
                String nextUri = response.getHeader(strings[13]).getValue();
                log(strings[16] + nextUri);
                if (!(nextUri.toLowerCase().startsWith(strings[5]) ||
                        nextUri.toLowerCase().startsWith(strings[14]))) {
                    try {
                        URLParser urlParser = new URLParser(uri);

                        // relative, convert to absolute
                        StringBuffer fullUrl = new StringBuffer();  // build up absolute url

                        // add protocol
                        fullUrl.append(urlParser.getProtocol());
                        fullUrl.append(strings[10]);
                        fullUrl.append(urlParser.getHost());

                        // append port if other than 80 or 443
                        if (urlParser.getPort() != 80 &&
                                urlParser.getPort() != 443) {
                            fullUrl.append("" + urlParser.getPort());
                        }

                        if (nextUri.startsWith("")) {
                            fullUrl.append(nextUri);
                        } else {
                            fullUrl.append(urlParser.getPath() + "" + nextUri);
                        }

                        nextUri = fullUrl.toString();

                        log(strings[8] + nextUri);
                    } catch (MalformedURLException ex) {
                        throw new HttpException(ex.getMessage(), ex);
                    }
                }
                log(strings[9] + nextUri);
                // create next request
                HttpRequest nextRequest = new HttpRequest(nextUri);

                // add cookie
                addCookies(nextRequest);

                try {
                    log(strings[12] + response.getText());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    log(strings[11]);
                    log(new String(nextRequest.getRawBody()));
                    log(strings[15]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // execute next request
                response = connection.execute(nextRequest);

                try {
                    log(strings[6] + response.getText());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // store cookies from the reply
                if (followRedirects) {
                    try {
                        log(strings[4] + nextRequest.getUrl());
                        storeCookies(nextRequest, response);
                    } catch (HeaderException e) {
                        throw new HttpException(e.getMessage(), e);
                    }
                }
                if (HttpException.errorCount != 0) {
                    break;
                }
            }  // END (302)

            return (response);
        }  // END synchronized
    }

    /**
     * Add cookies to request if any exist for it's url.
     */
    private void addCookies(HttpRequest request) {
        try {
            URLParser urlParser = new URLParser(request.getUrl());
            Vector cookieStore = getCookies(urlParser.getHost().toLowerCase());
            int index = 0;

            // add all cookies in the store for the given domain to the request
            while (index < cookieStore.size()) {
                Cookie2 cookie = (Cookie2) cookieStore.elementAt(index);
                request.addCookie(cookie.getName(), cookie.getValue());
                log(strings[0] + cookie.getName() + "" + cookie.getValue());
                index++;
                if (HttpException.errorCount != 0) {
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Store any cookies if needed.
     */
    private void storeCookies(HttpRequest request, MailMessage response)
            throws HeaderException {
        String domain;
        Cookie2 cookie;
        String host = null;
        try {
            host = new URLParser(request.getUrl()).getHost();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // store all cookies in jar by domain for reuse
        Enumeration newCookies = response.getAttachments();

        while (newCookies.hasMoreElements()) {
            cookie = (Cookie2) newCookies.nextElement();
            log(strings[2] + cookie.getName() + "" + cookie.getValue());

            domain = cookie.getDomain();
            // no domain means use host only
            if (domain == null) {
                domain = host;
                if (domain != null) {
                    log(strings[1] + domain);
                }
            } else if (host == null || !domainMatches(host.toLowerCase(), domain.toLowerCase())) {
                // cookie domain does not cover the request host
                continue;
            }

            // grab all cookies for the domain if any (the jar's keys are lowercase)
            domain = domain.toLowerCase();
            Vector cookieStore = getCookies(domain);
            boolean exists = false;

            // replace a cookie if one exists with the same name.
            for (int i = 0; i < cookieStore.size(); i++) {
                if (((Cookie2) cookieStore.get(i)).getName().equals(cookie.getName())) {
                    cookieStore.set(i, cookie);
                    exists = true;
                }
                if (HttpException.errorCount != 0) {
                    break;
                }
            }

            // add the cookie to the updated list
            if (!exists) {
                cookieStore.add(cookie);
            }

            // update the (changed) stored cookies
            log(strings[3] + domain + "" + cookieStore.size());
            cookies.put(domain, cookieStore);
            if (HttpException.errorCount != 0) {
                break;
            }
        }
    }

    /**
     * Returns the cookies stored for the given domain.
     */
    public Vector getCookies(String domain) {
        Vector allCookies = new Vector();  // all stored cookies for header domain
        synchronized (this) { // must sync if adding or removing from cookie store in multiple threads
            // For every cookie domain get it's relative cookies for given domain name

            Enumeration cookieDomains = cookies.keys();
            while (cookieDomains.hasMoreElements()) {
                String cookieDomain = ((String) cookieDomains.nextElement()).toLowerCase();
                // does the cookie domain match our domain?
                if (domainMatches(domain, cookieDomain)) {
                    // The cookie applies to this host so grab it
                    Vector cookieStore = (Vector) cookies.get(cookieDomain);

                    for (int i = 0; i < cookieStore.size(); i++) {
                        // add each cookie in store to allCookies vector to return.
                        allCookies.addElement(cookieStore.get(i));
                        if (HttpException.errorCount != 0) {
                            break;
                        }
                    }
                }

                if (HttpException.errorCount != 0) {
                    break;
                }
            }
            return (allCookies);
        }
    }

    /**
     * Returns the state of the flag that makes the client store cookies received in responses.
     *
     * @return follow redirects state
     */
    public boolean isFollowRedirects() {
        return (followRedirects);
    }

    /**
     * Sets the flag that makes the client store cookies received in responses.
     *
     * @param  followRedirects if true, store received cookies
     */
    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    private void log(String msg) {
        if (debug) {
            debugStream.println(msg);
        }
    }

    /**
     * Returns true if the host equals the cookie domain or is a subdomain of it.
     */
    private static boolean domainMatches(String host, String cookieDomain) {
        String d = cookieDomain.startsWith(".") ? cookieDomain.substring(1) : cookieDomain;
        return d.length() > 0 && (host.equals(d) || host.endsWith("." + d));
    }

    /**
     * Sets flag to enable debug output. If set to true, debugging log output is generated.
     *
     * @param debug if true, generate debug output.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
        connection.setDebug(debug);
    }

    /**
     * Returns flag to enabled debug output. If set to true, debugging log output is generated.
     *
     * @return if true, generate debug output.
     */
    public boolean isDebug() {
        return (debug);
    }

    /**
     * Sets print stream to send debug output to. The default is System.out.
     *
     * @param  ps stream to print log to if debug set to true.
     */
    public void setDebugStream(PrintStream ps) {
        this.debugStream = ps;
    }

    /**
     * Returns stream that debug output is printed to.
     *
     * @return stream to print log to if debug set to true
     */
    public PrintStream getDebugStream() {
        return (debugStream);
    }

    private static char[] xorToChars(String source) {
        char[] t = source.toCharArray();
        if (t.length == 1) {
            t[0] ^= '\u005A';
        }
        return t;
    }

    private static String xorDecode(char[] chars) {
        // decode
        for (int x = 0, y = chars.length; y > x; x++) {
            char t = chars[x];
            int key;

            switch (x % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 90;
            }
            chars[x] = (char) (t ^ key);
        }
        return new String(chars).intern();
    }

	private static final String strings[] = new String[]{
	xorDecode(xorToChars("")),
	xorDecode(xorToChars("")),
	xorDecode(xorToChars("")),
	xorDecode(xorToChars("")),
	xorDecode(xorToChars("")),
	xorDecode(xorToChars("")),
	xorDecode(xorToChars("")),
	xorDecode(xorToChars("")),
	xorDecode(xorToChars("")),
	xorDecode(xorToChars("")),
	xorDecode(xorToChars("")),
	xorDecode(xorToChars("")),
	xorDecode(xorToChars("")),
	xorDecode(xorToChars("")),
	xorDecode(xorToChars("")),
	xorDecode(xorToChars("")),
	xorDecode(xorToChars("")),
	xorDecode(xorToChars("")),
    };

}
