/*
 * Holds web-access settings: an array of per-language TaggedProperties tables, a logo held in a
 * ByteArrayShell, a redirection URL and five boolean switches. Setters for object values refuse
 * null. The language and URL getters return empty values when unset, but the logo getter does not.
 * The no-arg constructor switches appletAllowed and showLoginInfo on, while the other constructors
 * take every value from their arguments. correctLanguages fills each language table in place from
 * a defaults table.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.Equal;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.Set;

public class WebDavConfiguration implements Configuration {
    public static final String LOGO_PIC = decode(prepare(""));

    private TaggedProperties[] languages;
    private ByteArrayShell logo;
    private boolean appletAllowed;
    private String redirectionUrl;
    private boolean showLoginInfo;
    private boolean showAccountLink;
    private boolean documentViewerEnabled;

    public WebDavConfiguration(TaggedProperties[] languages, ByteArrayShell logo, boolean appletAllowed, String redirectionUrl, boolean showLoginInfo, boolean showAccountLink, boolean documentViewerEnabled) {
        setLanguages(languages);
        setLogo(logo);
        setAppletAllowed(appletAllowed);
        setRedirectionUrl(redirectionUrl);
        setShowLoginInfo(showLoginInfo);
        setShowAccountLink(showAccountLink);
        setDocumentViewerEnabled(documentViewerEnabled);
    }

    public WebDavConfiguration(WebDavConfiguration that) {
        // The copy shares the source's language array and logo object. A source whose logo was
        // never set passes null here, and setLogo refuses null.
        this(that.getLanguages(), that.getLogo(), that.getAppletAllowed(), that.getRedirectionUrl(), that.getShowLoginInfo(), that.getShowAccountLink(), that.getDocumentViewerEnabled());
    }

    public WebDavConfiguration() {
        // Only this constructor starts these two flags as true. All other flags start false.
        this.appletAllowed = true;
        this.showLoginInfo = true;
    }

    public TaggedProperties[] getLanguages() {
        // Returns the stored array itself, so correctLanguages and callers change the same tables.
        return (this.languages != null) ? this.languages : new TaggedProperties[0];
    }

    public void setLanguages(TaggedProperties[] languages) {
        Assert.notNull(languages);
        this.languages = languages;
    }

    public ByteArrayShell getLogo() {
        // Unlike the other getters, this has no fallback and returns null when unset.
        return this.logo;
    }

    public byte[] getLogoBytes() {
        // Gives an empty byte array instead of null when no logo is set.
        return (this.logo != null) ? this.logo.toByteArray() : new byte[0];
    }

    public void setLogo(ByteArrayShell logo) {
        Assert.notNull(logo);
        this.logo = logo;
    }

    public boolean getAppletAllowed() {
        return this.appletAllowed;
    }

    public void setAppletAllowed(boolean appletAllowed) {
        this.appletAllowed = appletAllowed;
    }

    public String getRedirectionUrl() {
        return (this.redirectionUrl != null) ? this.redirectionUrl : "";
    }

    public void setRedirectionUrl(String redirectionUrl) {
        Assert.notNull(redirectionUrl);
        this.redirectionUrl = redirectionUrl;
    }

    public boolean getShowLoginInfo() {
        return this.showLoginInfo;
    }

    public void setShowLoginInfo(boolean showLoginInfo) {
        this.showLoginInfo = showLoginInfo;
    }

    public boolean getShowAccountLink() {
        return this.showAccountLink;
    }

    public void setShowAccountLink(boolean showAccountLink) {
        this.showAccountLink = showAccountLink;
    }

    public boolean getDocumentViewerEnabled() {
        return this.documentViewerEnabled;
    }

    public void setDocumentViewerEnabled(boolean documentViewerEnabled) {
        this.documentViewerEnabled = documentViewerEnabled;
    }

    /**
     * defaults must not be null, since keySet is called on it at once. Each key that
     * Algorithms.difference yields for a table is put into that table with its default value. Keys
     * it does not yield leave the table's own value untouched. The tables are changed in place, so
     * the change is visible through this configuration.
     */
    public void correctLanguages(TaggedProperties defaults) {
        final Set keys = defaults.keySet();
        for (TaggedProperties language : getLanguages()) {
            for (final Object key : Algorithms.difference(keys.iterator(), language.keySet(), new Equal())) {
                language.put(key, defaults.get(key));
            }
        }
    }

    // First step of reversing the XOR obfuscation of stored strings.
    private static char[] prepare(String s) {
        char[] data = s.toCharArray();
        if (data.length == 1) {
            // Only a one-character input gets this extra XOR.
            data[0] ^= 0x6c;
        }
        return data;
    }

    // XORs each character with a key cycling over five values.
    private static String decode(char[] data) {
        for (int i = 0; i < data.length; i++) {
            int key;
            // The key repeats every five positions, and the result is interned.
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 108;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }
}
