package com.elrorio.inet.http;

import com.elrorio.inet.header.Header;
import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.MimeBodyPart;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents an HTTP request message.
 */
public class HttpRequest extends MimeBodyPart implements Serializable {

    /** @serial */
    private String method = strings[9];
    /** @serial */
    private String url;
    /** @serial */
    private String proxy;
    /** @serial */
    private String username;
    /** @serial */
    private String password;
    /** @serial */
    private String trailer = strings[10];
    /** @serial */
    private Hashtable cookies = new Hashtable();
    /** @serial */
    private Vector parameters = new Vector();
    private boolean urlEncoded = true;

    private int timeout;


    // indexed by byte value, used when encoding parameters
    static final String[] encodingTable = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    private static final byte CR = '\r';
    private static final byte LF = '\n';


    /**
     * Constructs an <code>HttpRequest</code> instance with a specified URL and the default request method.
     * 
     * @param url URL.
     */
    public HttpRequest(String url) throws HttpException {
        this(url, strings[9]);
    }

    /**
     * Constructs an <code>HttpRequest</code> instance with a specified URL and request method.
     * 
     * @param url URL.
     * @param method Request method.
     */
    public HttpRequest(String url, String method) throws HttpException {
        super();
        this.method = method.toUpperCase();
        try {
            setUrl(url);
            setHeader(strings[8], strings[7]);
            // validates the URL
            new URLParser(url);
            updateHostHeader();
        } catch (MalformedURLException e) {
            throw new HttpException(e.getMessage(), e);
        } catch (HeaderException ex) {
            throw new HttpException(ex.getMessage(), ex);
        }
    }

    /**
     * Sets the proxy used to access the URL. This is used when constructing request URIs.
     * 
     * @param proxy. The proxy, or null, if no proxy is used.
     */
    public void setProxy(String proxy) {
        synchronized (this) {
            this.proxy = proxy;
            try {
                updateHostHeader();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns the proxy used to access the URL.
     * 
     * @return The proxy used to access the URL, or null if no proxy is used.
     * @see #setProxy
     */
    public String getProxy() {
        return proxy;
    }

    public void setTimeout(int timeout) {
        this.timeout=timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUsername() {
        return username;
    }

    public void setCredentials(String username, String password) {
        synchronized (this) {
            this.username = username;
            this.password = password;
        }
    }

    /**
     * Adds a cookie and updates the cookie header.
     * 
     * @param name the cookie name
     * @param value the cookie value.
     */
    public void addCookie(String name, String value) {
        cookies.put(name, value);
        try {
            Header cookieHeader = new Header();
            cookieHeader.setName(strings[3]);

            Enumeration names = cookies.keys();
            StringBuffer data = new StringBuffer();
            while (names.hasMoreElements()) {
                String cookieName = (String) names.nextElement();
                String cookieValue = (String) cookies.get(cookieName);
                data.append(cookieName).append("").append(cookieValue);
                if (names.hasMoreElements()) {
                    data.append(strings[2]);
                }
            }
            cookieHeader.setValue(data.toString());

            setHeader(cookieHeader);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a specified <code>Header</code> to the message. Folding is disabled for the header.
     * 
     * @param header the header to be set.
     */
    @Override
    public void addHeader(Header header) {
        header.setFolding(false);
        super.addHeader(header);
    }

    /**
     * Adds a header with the specified name and value to the message. Folding is disabled for the header.
     * 
     * @param name Header field name.
     * @param value Header field value.
     */
    @Override
    public void addHeader(String name, String value) throws HeaderException {
        Header header = new Header(name, value);
        header.setFolding(false);
        super.addHeader(header);
    }

    /**
     * Sets a specified <code>Header</code> to the message. Folding is disabled for the header.
     * 
     * @param header the header to be set.
     */
    @Override
    public void setHeader(Header header) {
        header.setFolding(false);
        super.setHeader(header);
    }

    /**
     * Sets the value of a header. Folding is disabled for the header.
     * 
     * @param name the header name
     * @param value the header value
     */
    @Override
    public void setHeader(String name, String value) throws HeaderException {
        Header header = new Header(name, value);
        header.setFolding(false);
        super.setHeader(header);
    }

    /**
     * Adds a parameter. This method does not check for duplicate parameter names.
     * 
     * @param param the parameter.
     * @see NameValuePair
     */
    public void addParameter(NameValuePair param) {
        parameters.add(param);
    }

    /**
     * Adds or replaces a parameter.
     * 
     * @param param the parameter.
     * @see NameValuePair
     */
    public void putParameter(NameValuePair param) {
        // replace parameters with the same name
        String name = param.getName();
        boolean bFound = false;
        for (int i = 0; i < parameters.size(); i++) {
            String paramName = ((NameValuePair) parameters.get(i)).getName();
            if (paramName.equals(name)) {
                parameters.set(i, param);
                bFound = true;
            }
        }
        if (!bFound) {
            addParameter(param);
        }
    }

    /**
     * Adds or replaces a parameter with name and value.
     * 
     * @param name the parameter name.
     * @param value the parameter value.
     * @see #putParameter(com.elrorio.inet.http.NameValuePair)
     */
    public void setParameter(String name, String value) {
        putParameter(new NameValuePair(name, value));
    }

    /**
     * Adds a parameter with name and value. This method does not check for duplicate parameter names.
     * 
     * @param name the parameter name.
     * @param value the parameter value.
     * @see #addParameter(com.elrorio.inet.http.NameValuePair)
     */
    public void addParameter(String name, String value) {
        addParameter(new NameValuePair(name, value));
    }

    /**
     * Clears the parameter list.
     */
    public void clearParameters() {
        parameters.clear();
    }

    /**
     * Clears the cookie list.
     */
    public void clearCookies() {
        cookies.clear();
    }

    /**
     * Returns the list of parameters. The return type is an <code>Enumeration</code> of elements where each element is
     * a <code>NameValuePair</code>.
     * 
     * @return An <code>Enumeration</code> of parameters stored in <code>NameValuePair</code> elements.
     */
    public Enumeration getParameters() {
        return parameters.elements();
    }

    /**
     * Sets a header for basic authentication to the HTTP request message.
     * 
     * @param username the user name.
     * @param password the password.
     * @throws HttpException An error occurred constructing the header.
     */
    public void setBasicAuth(String username, String password) throws HttpException {
        synchronized (this) {
            try {
                String authString = username + ':' + password;
                Base64 b64Encoder = new Base64();
                Header header = new Header(strings[12],
                        strings[0]
                        + new String(b64Encoder.encode(authString.getBytes())));
                setHeader(header);
            } catch (HeaderException ex) {
                throw new HttpException(ex.getMessage(), ex);
            }
        }
    }

    /*
     * Sets the header value read by getContentType2.
     * 
     * @param contentType the content type.
     * 
     * @exception HttpException An error occurred constructing the header.
     */
    public void setContentType2(String contentType) throws HttpException {
        try {
            setHeader(new Header(strings[6], contentType));
        } catch (HeaderException ex) {
            throw new HttpException(ex.getMessage(), ex);
        }
    }

    /*
     * Returns the header value set by setContentType2.
     * 
     * @return The header value, or null if the header is not set.
     */
    public String getContentType2() {
        Header header = getHeader(strings[6]);
        if (header == null) {
            return null;
        }
        return header.getQuotedValue();
    }

    /**
     * Sets the request method. Null values are ignored.
     * 
     * @param method the request method.
     */
    public void setMethod(String method) {
        if (method != null) {
            synchronized (this) {
                this.method = method.toUpperCase();
            }
        }
    }

    /**
     * Returns the request method.
     * 
     * @return The request method.
     */
    public String getMethod() {
        return method;
    }

    /**
     * Sets the URL for this HTTP message.
     * 
     * @param url the URL.
     */
    public void setUrl(String url) {
        synchronized (this) {
            try {
                new URLParser(url).getQuery();
            } catch (Exception ex) {
            }
            this.url = url;
            try {
                updateHostHeader();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns the URL for this HTTP message.
     * 
     * @return The URL for the request message.
     * @see #setUrl
     */
    public String getUrl() {
        return url;
    }

    private String resolveUrl() {
        if (getProxy() != null) {
            URLParser urlParser = null;
            try {
                urlParser = new URLParser(url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String protocol = urlParser.getProtocol();
            if (protocol.equalsIgnoreCase(strings[4])) {
                return strings[5] + urlParser.getURLString().substring(8);
            } else {
                return url;
            }
        } else {
            return url;
        }
    }

    private void updateHostHeader() throws MalformedURLException, HeaderException {
        URLParser urlParser = new URLParser(resolveUrl());
        if (urlParser.getPort() != 80) {
            setHeader(strings[11], urlParser.getHost() + "" + urlParser.getPort());
        } else {
            setHeader(strings[11], urlParser.getHost());
        }
    }

    protected String buildRequestUri() throws MalformedURLException {
        StringBuffer resource = new StringBuffer();

        if (getMethod().equals(strings[9])) {
            String requestUrl = resolveUrl();
            StringBuffer requestUri = new StringBuffer(requestUrl);

            Enumeration parameters = this.parameters.elements();
            if (parameters.hasMoreElements()) {
                if (url.indexOf("") == -1) {
                    requestUri.append("");
                } else {
                    requestUri.append("");
                }
            }

            while (parameters.hasMoreElements()) {
                NameValuePair nvp = (NameValuePair) parameters.nextElement();
                requestUri.append(nvp.isEnabled()? nvp.getName() : encodeParameter(nvp.getName())).append("");
                if (nvp.getValue() != null) {
                    requestUri.append(nvp.isEnabled() ? nvp.getValue() : encodeParameter(nvp.getValue()));
                }
                if (parameters.hasMoreElements()) {
                    requestUri.append("");
                }
            }
            URLParser urlParser = new URLParser(requestUri.toString());

            resource.append(strings[22]);

            if (getProxy() != null) {
                resource.append(urlParser.getURLString());
            } else {
                if (!urlParser.getPath().startsWith("")) {
                    resource.append("");
                }
                resource.append(urlParser.getPath());

                String query = urlParser.getQuery();
                if (query != null) {
                    resource.append("").append(query);
                }
            }
        }

        if (getMethod().equals(strings[16])) {
            StringBuffer requestUri = new StringBuffer(getUrl());

            URLParser urlParser = new URLParser(requestUri.toString());

            resource.append(strings[21]);

            if (getProxy() != null) {
                resource.append(urlParser.getURLString());
            } else {
                if (!urlParser.getPath().startsWith("")) {
                    resource.append("");
                }
                resource.append(urlParser.getPath());

                String query = urlParser.getQuery();
                if (query != null) {
                    resource.append("").append(query);
                }
            }
        }
        resource.append(strings[20] + trailer);
        return resource.toString();
    }

    protected String buildBody() throws HttpException {
        StringBuffer body = new StringBuffer();
        synchronized (this) {
            try {
                Enumeration parameters = this.parameters.elements();
                if (parameters.hasMoreElements()) {

                    if (method.equals(strings[9])) {
                        body.append("");
                    }
                    while (parameters.hasMoreElements()) {
                        NameValuePair nvp = (NameValuePair) parameters.nextElement();
                        body.append(encodeParameter(nvp.getName()));

                        String value = nvp.getValue();
                        if (value != null) {
                            body.append("").append(encodeParameter(value));
                        }
                        if (parameters.hasMoreElements()) {
                            body.append("");
                        }
                    }
                }
            } catch (Exception ex) {
                throw new HttpException(ex.getMessage(), ex);
            }
        }
        return body.toString();
    }

    private void addAuthorizationHeader() throws HeaderException {
        if (username != null) {
            String authString = username + "" + password;
            Base64 b64Encoder = new Base64();
            setHeader(strings[1],
                    strings[0]
                    + new String(b64Encoder.encode(authString.getBytes())));
        }
    }

    @Override
    public byte[] toBytes() throws HeaderException {
        if (method.equals(strings[16])) {
            try {
                String body = buildBody();
                if (body != null && body.length() > 0) {
                    setText(body);
                }
                ByteBuffer bb = new ByteBuffer(super.toBytes());
                byte[] patt = {};
                int pos = bb.indexOf(patt);
                ByteBuffer rc = bb.getBuffer(pos + patt.length);
                if (getHeader(strings[19]) == null) {
                    setHeader(new Header(strings[19],
                            strings[15]));
                }
                if (getHeader(strings[14]) == null) {
                    setHeader(new Header(strings[14], Integer
                            .toString(rc.toByteArray().length)));
                }
            } catch (HttpException ex) {
                throw new HeaderException(ex.getMessage(), ex);
            }
        }

        if (proxy != null) {
            addAuthorizationHeader();
            setHeader(strings[18], strings[13]);
        } else {
            setHeader(strings[17], strings[13]);
        }

        return super.toBytes();
    }

    /**
     * Returns the end-of-line delimiter used to delimit the request line.
     * 
     * @return The end-of-line delimiter used to delimit the request line.
     */
    public String getTrailer() {
        return trailer;
    }

    /**
     * Sets the end-of-line delimiter used to delimit the request line.
     * 
     * @param trailer The request message end-of-line delimiter.
     */
    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    private String encodeParameter(String s) {
        if (!urlEncoded) {
            return URLEncoder.encode(s);
        }
        // The following character classes are used here as defined in RFC2396
        // alpha        = [a-zA-Z]
        // alphanum     = [a-zA-Z0-9]
        // unreserved  = alphanum | mark
        // mark         = [-_.!~*'()]
        //
        // Unreserved characters are those that are allowed in a URI but do not
        // have a reserved purpose. They include uppercase and lowercase letters,
        // decimal digits, and the following limited set of punctuation marks and
        // symbols:
        //
        //    unreserved = alphanum | mark
        //    mark       = "-" | "_" | "." | "!" | "~" | "*" | "'" | "(" | ")"
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0, length = s.length(); i < length; i++) {
            char c = s.charAt(i);
            if ('A' <= c && c <= 'Z') {
                stringBuffer.append((char) c);
            } else if ('a' <= c && c <= 'z') {
                stringBuffer.append((char) c);
            } else if ('0' <= c && c <= '9') {
                stringBuffer.append((char) c);
            } else if (c == ' ') {
                stringBuffer.append('+');
            } else if (c == '-' || c == '_' || c == '.' || c == '!' || c == '~' || c == '*' || c == '\''
                    || c == '(' || c == ')') {
                stringBuffer.append((char) c);
            } else if (c <= 0x007f) { // 007F = DEL
                stringBuffer.append(encodingTable[c]);
            } else if (c <= 0x07FF) {
                stringBuffer.append(encodingTable[0xC0 | (c >> 6)]);
                stringBuffer.append(encodingTable[0x80 | (c & 0x3F)]);
            } else {
                stringBuffer.append(encodingTable[0xE0 | (c >> 12)]);
                stringBuffer.append(encodingTable[0x80 | ((c >> 6) & 0x3F)]);
                stringBuffer.append(encodingTable[0x80 | (c & 0x3F)]);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Returns the <code>urlEncoded</code> property. It defaults to <code>true</code>, and in this case, parameter
     * strings are encoded by this class when included in the HTTP request. Otherwise, they are encoded with
     * <code>URLEncoder</code>.
     * @return the <code>urlEncoded</code> property.
     * @see #setUrlEncoded
     */
    public boolean isUrlEncoded() {
        return urlEncoded;
    }

    /**
     * Sets the <code>urlEncoded</code> property. It defaults to <code>true</code>, and in this case, parameter strings
     * are encoded by this class when included in the HTTP request. Otherwise, they are encoded with
     * <code>URLEncoder</code>.
     *
     * @param urlEncoded the new <code>urlEncoded</code> property.
     */
    public void setUrlEncoded(boolean urlEncoded) {
        this.urlEncoded = urlEncoded;
    }

    private static final String strings[] = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };

    private static String decodeString(char ac[]) {
        char ac1[] = ac;
        for(int i = 0, j = ac1.length; i < j; i++) {
            char ch = ac1[i];
            int k;
            switch(i % 5) {
                case 0:
                    k = 106;
                    break;

                case 1:
                    k = 73;
                    break;

                case 2:
                    k = 102;
                    break;

                case 3:
                    k = 12;
                    break;

                default:
                    k = 21;
                    break;
            }
            ac1[i] = (char)(ch ^ k);
        }

        return (new String(ac1)).intern();
    }

    private static char[] decodeChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x15;
        return ac;
    }

}
