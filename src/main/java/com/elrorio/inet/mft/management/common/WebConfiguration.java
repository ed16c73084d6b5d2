/*
 * Holds the settings of a web front end: separate HTTP and HTTPS listeners, each with an on/off
 * flag, address and port, plus a TLS key alias, excluded cipher names, and flags for lost-password
 * support, HTTP redirect, domain visibility and client certificates. Every constructor ends in the
 * full one, which calls each setter in turn, so the non-null and port-range checks hold from
 * construction on. equals and hashCode cover the same fourteen fields, comparing the cipher array
 * by content. toString writes all of them between labels from a table decoded at class load.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

import java.util.Arrays;

@SuppressWarnings({"SimplifiableIfStatement"})
public class WebConfiguration {

    private boolean httpEnabled;
    private String httpAddress;
    private int httpPort;
    private boolean httpsEnabled;
    private String httpsAddress;
    private int httpsPort;
    private String keyAlias;
    // May be null, as the default constructor sets it; equals, hashCode and toString all handle a
    // null array.
    private String[] excludedCiphers;
    private boolean lostPasswordEnabled;
    private boolean redirectHttp;
    private boolean domainVisible;
    private String defaultDomain;
    private boolean clientCertificateRequired;
    private String serverName;

    // must be initialized before the encoded strings below
    private static final char[] encryptionKeys = {
            0x70, 0x2E, 0x6A, 0x2D, 0x3D,
    };

    // labels[0] is the message for both port-range checks; labels[1] to labels[14] are the
    // toString separators, used out of index order.
    private static final String[] labels = {
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars("")),
            xorDecode(toXoredChars(""))
    };

    // Setters run in field order, so the first failing check throws before later fields are set;
    // because this is a constructor, no partly set object is returned.
    public WebConfiguration(boolean httpEnabled, String httpAddress, int httpPort, boolean httpsEnabled,
                            String httpsAddress, int httpsPort, String keyAlias, String[] excludedCiphers,
                            boolean lostPasswordEnabled, boolean redirectHTTP, boolean domainVisible,
                            String defaultDomain, boolean clientCertificateRequired,
                            String serverName) {
        setHttpEnabled(httpEnabled);
        setHttpAddress(httpAddress);
        setHttpPort(httpPort);
        setHttpsEnabled(httpsEnabled);
        setHttpsAddress(httpsAddress);
        setHttpsPort(httpsPort);
        setKeyAlias(keyAlias);
        setExcludedCiphers(excludedCiphers);

        setLostPasswordEnabled(lostPasswordEnabled);
        setRedirectHttp(redirectHTTP);
        setDomainVisible(domainVisible);
        setDefaultDomain(defaultDomain);

        setClientCertificateRequired(clientCertificateRequired);

        setServerName(serverName);
    }

    public WebConfiguration(WebConfiguration webConfiguration) {
        // Copies each value through the getters into the full constructor, re-running all checks.
        // excludedCiphers is passed as the same array reference, so the copy and the source share
        // one array until either is given a new one.
        this(webConfiguration.getHttpEnabled(), webConfiguration.getHttpAddress(),
                webConfiguration.getHttpPort(), webConfiguration.getHttpsEnabled(),
                webConfiguration.getHttpsAddress(), webConfiguration.getHttpsPort(),
                webConfiguration.getKeyAlias(), webConfiguration.getExcludedCiphers(),
                webConfiguration.getLostPasswordEnabled(), webConfiguration.getRedirectHttp(),
                webConfiguration.getDomainVisible(), webConfiguration.getDefaultDomain(),
                webConfiguration.isClientCertificateRequired(), webConfiguration.getServerName());
    }

    public WebConfiguration() {
        // Defaults: both listeners off on ports 80 and 443, lost-password support and domain
        // visibility on, the other flags off, no excluded ciphers, and "" for every string so the
        // notNull checks pass.
        this(false, "", 80, false, "", 443, "", null, true, false, true, "", false, "");
    }

    public boolean getHttpEnabled() {
        return httpEnabled;
    }

    public void setHttpEnabled(boolean httpEnabled) {
        this.httpEnabled = httpEnabled;
    }

    public String getHttpAddress() {
        return httpAddress;
    }

    public void setHttpAddress(String httpAddress) {
        // Only null is refused; the text itself is not checked further.
        Assert.notNull(httpAddress);
        this.httpAddress = httpAddress;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(int httpPort) {
        // The range is inclusive: 1 and 65535 pass, while 0 and 65536 fail.
        Assert.inRangeInclusive(httpPort, 1L, 65535L, labels[0]);
        this.httpPort = httpPort;
    }

    public boolean getHttpsEnabled() {
        return httpsEnabled;
    }

    public void setHttpsEnabled(boolean httpsEnabled) {
        this.httpsEnabled = httpsEnabled;
    }

    public String getHttpsAddress() {
        return httpsAddress;
    }

    public void setHttpsAddress(String httpsAddress) {
        Assert.notNull(httpsAddress);
        this.httpsAddress = httpsAddress;
    }

    public int getHttpsPort() {
        return httpsPort;
    }

    public void setHttpsPort(int httpsPort) {
        // Same range and message as setHttpPort.
        Assert.inRangeInclusive(httpsPort, 1L, 65535L, labels[0]);
        this.httpsPort = httpsPort;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        // Unlike the other string setters, null is accepted here, and equals, hashCode and
        // toString handle it.
        this.keyAlias = keyAlias;
    }

    public String[] getExcludedCiphers() {
        return excludedCiphers;
    }

    public void setExcludedCiphers(String[] excludedCiphers) {
        // Stores the caller's array itself, so later changes to that array show through this
        // object and shift its hashCode.
        this.excludedCiphers = excludedCiphers;
    }

    public boolean getLostPasswordEnabled() {
        return lostPasswordEnabled;
    }

    public void setLostPasswordEnabled(boolean lostPasswordEnabled) {
        this.lostPasswordEnabled = lostPasswordEnabled;
    }

    public boolean getRedirectHttp() {
        return redirectHttp;
    }

    public void setRedirectHttp(boolean redirectHttp) {
        this.redirectHttp = redirectHttp;
    }

    public boolean getDomainVisible() {
        return domainVisible;
    }

    public void setDomainVisible(boolean domainVisible) {
        this.domainVisible = domainVisible;
    }

    public String getDefaultDomain() {
        return defaultDomain;
    }

    public void setDefaultDomain(String defaultDomain) {
        Assert.notNull(defaultDomain);
        this.defaultDomain = defaultDomain;
    }

    public boolean isClientCertificateRequired() {
        return clientCertificateRequired;
    }

    public void setClientCertificateRequired(boolean clientCertificateRequired) {
        this.clientCertificateRequired = clientCertificateRequired;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        Assert.notNull(serverName);
        this.serverName = serverName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared rather than using instanceof, so an instance of a subclass never
        // equals a plain WebConfiguration.
        if (o == null || getClass() != o.getClass()) return false;

        WebConfiguration that = (WebConfiguration)o;

        // Primitive fields are compared first; the string fields below count null as equal only to
        // null.
        if (clientCertificateRequired != that.clientCertificateRequired) return false;
        if (domainVisible != that.domainVisible) return false;
        if (httpEnabled != that.httpEnabled) return false;
        if (httpPort != that.httpPort) return false;
        if (httpsEnabled != that.httpsEnabled) return false;
        if (httpsPort != that.httpsPort) return false;
        if (lostPasswordEnabled != that.lostPasswordEnabled) return false;
        if (redirectHttp != that.redirectHttp) return false;
        if (defaultDomain != null ? !defaultDomain.equals(that.defaultDomain) : that.defaultDomain != null)
            return false;
        // Arrays.equals compares element by element, so two distinct arrays with the same names in
        // the same order are equal, and two nulls are equal.
        if (!Arrays.equals(excludedCiphers, that.excludedCiphers)) return false;
        if (httpAddress != null ? !httpAddress.equals(that.httpAddress) : that.httpAddress != null) return false;
        if (httpsAddress != null ? !httpsAddress.equals(that.httpsAddress) : that.httpsAddress != null) return false;
        if (keyAlias != null ? !keyAlias.equals(that.keyAlias) : that.keyAlias != null) return false;
        if (serverName != null ? !serverName.equals(that.serverName) : that.serverName != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        // Folds the same fields as equals in declaration order with multiplier 31. For example,
        // with httpEnabled true and a null httpAddress, result goes from 1 to 31*1 + 0 = 31.
        result = (httpEnabled ? 1 : 0);
        result = 31 * result + (httpAddress != null ? httpAddress.hashCode() : 0);
        result = 31 * result + httpPort;
        result = 31 * result + (httpsEnabled ? 1 : 0);
        result = 31 * result + (httpsAddress != null ? httpsAddress.hashCode() : 0);
        result = 31 * result + httpsPort;
        result = 31 * result + (keyAlias != null ? keyAlias.hashCode() : 0);
        // Arrays.hashCode hashes content, matching Arrays.equals above, so equal configurations
        // hash alike.
        result = 31 * result + (excludedCiphers != null ? Arrays.hashCode(excludedCiphers) : 0);
        result = 31 * result + (lostPasswordEnabled ? 1 : 0);
        result = 31 * result + (redirectHttp ? 1 : 0);
        result = 31 * result + (domainVisible ? 1 : 0);
        result = 31 * result + (defaultDomain != null ? defaultDomain.hashCode() : 0);
        result = 31 * result + (clientCertificateRequired ? 1 : 0);
        result = 31 * result + (serverName != null ? serverName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // The label before each value comes from labels in a fixed but non-sequential order,
        // starting at labels[7]. Each string value is followed by a closing quote char, and the
        // text ends with '}'.
        sb.append(labels[7]);
        sb.append(httpEnabled);
        sb.append(labels[2]);
        sb.append(httpAddress);
        sb.append('\'');
        sb.append(labels[5]);
        sb.append(httpPort);
        sb.append(labels[14]);
        sb.append(httpsEnabled);
        sb.append(labels[6]);
        sb.append(httpsAddress);
        sb.append('\'');
        sb.append(labels[4]);
        sb.append(httpsPort);
        sb.append(labels[12]);
        sb.append(keyAlias);
        sb.append('\'');
        sb.append(labels[11]);
        // Arrays.toString lists the cipher names, or gives "null" when the array is null.
        sb.append(Arrays.toString(excludedCiphers));
        sb.append(labels[8]);
        sb.append(lostPasswordEnabled);
        sb.append(labels[3]);
        sb.append(redirectHttp);
        sb.append(labels[13]);
        sb.append(domainVisible);
        sb.append(labels[1]);
        sb.append(defaultDomain);
        sb.append('\'');
        sb.append(labels[9]);
        sb.append(clientCertificateRequired);
        sb.append(labels[10]);
        sb.append(serverName);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    //
    // xor stuff
    //
    private static char[] toXoredChars(String msg) {
        char[] chars = msg.toCharArray();
        // A one-char input is XOR-ed here with the last key, 0x3D, and then in xorDecode with the
        // first key.
        if (chars.length == 1)
            chars[0]^= 0x3D;

        return chars;
    }

    private static String xorDecode(char[] bytes) {
        char[] temp = new char[bytes.length];
        // Each char is XOR-ed with encryptionKeys[i % 5], so the key cycles and index 5 uses the
        // first entry again.
        for (int i = 0; i < temp.length; i++)
            temp[i] = (char)(bytes[i] ^ encryptionKey(i % 5));

        // intern returns the pooled instance, so equal decoded labels share one String object.
        return new String(temp).intern();
    }

    private static char encryptionKey(int index) {
        return encryptionKeys[index];
    }
}
