/*
 * Holds the settings of the web transfer interface: language tables, a logo image, auto-logout and
 * connection timeouts, a redirection URL, display flags and upload forms. The no-argument
 * constructor supplies working defaults. The full constructor stores its arguments as given
 * without the setters' checks, so null or non-positive values can only enter that way. The getters
 * for languages, redirection URL and upload forms replace null with an empty value, and
 * correctLanguages completes each language table from a table of defaults.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.Equal;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.Set;

public class HttpConfiguration implements Configuration {

    public static final String LOGO_PIC = xorDecode(stringToChars(""));

    /**
     * Used by the no-argument constructor. setConnectionTimeout would also accept it, since it is
     * above zero.
     */
    public static final int DEFAULT_TIMEOUT = 600000;

    /**
     * Message handed to the connection timeout check, computed once at class load.
     */
    private static final String timeoutMessage = xorDecode(stringToChars(""));

    private TaggedProperties[] languages;
    private ByteArrayShell logo;
    private AutoLogoutTimeout autoLogoutTimeout;
    private String redirectionUrl;
    private boolean showButtonsShortcuts;
    private boolean showTransferType;
    private boolean showAccountLink;
    private boolean showLoginInfo;
    private boolean showSearch;
    private boolean documentViewerEnabled;
    private boolean useFlashUploadComponent;
    private long connectionTimeout;
    private Form[] uploadForms;

    /**
     * Assigns fields directly and bypasses the setters, so a null logo, null languages, or a zero
     * or negative timeout is kept exactly as passed.
     */
    public HttpConfiguration(TaggedProperties[] languages, ByteArrayShell logo, AutoLogoutTimeout autoLogoutTimeout, long connectionTimeout, String redirectionUrl, boolean showButtonsShortcuts, boolean showTransferType, boolean showLoginInfo, boolean showAccountLink, boolean showSearch, boolean documentViewerEnabled, boolean useFlashUploadComponent, Form[] uploadForms) {
        this.languages = languages;
        this.logo = logo;
        this.autoLogoutTimeout = autoLogoutTimeout;
        this.connectionTimeout = connectionTimeout;
        this.redirectionUrl = redirectionUrl;
        this.showButtonsShortcuts = showButtonsShortcuts;
        this.showTransferType = showTransferType;
        this.showLoginInfo = showLoginInfo;
        this.showAccountLink = showAccountLink;
        this.showSearch = showSearch;
        this.documentViewerEnabled = documentViewerEnabled;
        this.useFlashUploadComponent = useFlashUploadComponent;
        this.uploadForms = uploadForms;
    }

    /**
     * Copies through the getters, so null languages, redirection URL or upload forms in the source
     * become empty values here. The arrays, logo and auto-logout object are shared by reference.
     */
    public HttpConfiguration(HttpConfiguration configuration) {
        this(configuration.getLanguages(), configuration.getLogo(), configuration.getAutoLogoutTimeout(), configuration.getConnectionTimeout(), configuration.getRedirectionUrl(), configuration.getShowButtonsShortcuts(), configuration.getShowTransferType(), configuration.getShowLoginInfo(), configuration.getShowAccountLink(), configuration.getShowSearch(), configuration.getDocumentViewerEnabled(), configuration.getUseFlashUploadComponent(), configuration.getUploadForms());
    }

    /**
     * documentViewerEnabled stays false, while logo, languages, redirection URL and auto-logout
     * timeout stay null. getLogo and getAutoLogoutTimeout can therefore return null after this
     * constructor.
     */
    public HttpConfiguration() {
        connectionTimeout = DEFAULT_TIMEOUT;
        showButtonsShortcuts = true;
        showTransferType = true;
        showLoginInfo = true;
        showAccountLink = true;
        showSearch = true;
        useFlashUploadComponent = false;
        uploadForms = new Form[0];
    }

    public TaggedProperties[] getLanguages() {
        // An unset value yields a new empty array on each call, so writing into that array does
        // not change this object.
        return languages != null ? languages : new TaggedProperties[0];
    }

    public void setLanguages(TaggedProperties[] languages) {
        Assert.notNull(languages);
        this.languages = languages;
    }

    public ByteArrayShell getLogo() {
        return logo;
    }

    public byte[] getLogoBytes() {
        // Returns an empty array when no logo is set, so callers need no null check.
        return logo != null ? logo.toByteArray() : new byte[0];
    }

    public void setLogo(ByteArrayShell logo) {
        Assert.notNull(logo);
        this.logo = logo;
    }

    public AutoLogoutTimeout getAutoLogoutTimeout() {
        return autoLogoutTimeout;
    }

    public void setAutoLogoutTimeout(AutoLogoutTimeout autoLogoutTimeout) {
        this.autoLogoutTimeout = autoLogoutTimeout;
    }

    public boolean getShowButtonsShortcuts() {
        return showButtonsShortcuts;
    }

    public void setShowButtonsShortcuts(boolean showButtonsShortcuts) {
        this.showButtonsShortcuts = showButtonsShortcuts;
    }

    public String getRedirectionUrl() {
        return redirectionUrl != null ? redirectionUrl : "";
    }

    public void setRedirectionUrl(String redirectionUrl) {
        Assert.notNull(redirectionUrl);
        this.redirectionUrl = redirectionUrl;
    }

    public boolean getShowLoginInfo() {
        return showLoginInfo;
    }

    public void setShowLoginInfo(boolean showLoginInfo) {
        this.showLoginInfo = showLoginInfo;
    }

    public boolean getShowAccountLink() {
    	return showAccountLink;
    }
    
    public void setShowAccountLink(boolean showAccountLink) {
    	this.showAccountLink = showAccountLink;
    }
    
    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // Requires strictly more than zero, so 0 fails the check and 1 is the smallest value that
        // passes.
        Assert.greater(connectionTimeout, 0L, timeoutMessage);
        this.connectionTimeout = connectionTimeout;
    }

    public boolean getShowTransferType() {
        return showTransferType;
    }

    public void setShowTransferType(boolean showTransferType) {
        this.showTransferType = showTransferType;
    }

    public boolean getDocumentViewerEnabled() {
		return documentViewerEnabled;
	}

	public void setDocumentViewerEnabled(boolean documentViewerEnabled) {
		this.documentViewerEnabled = documentViewerEnabled;
	}

    public boolean getUseFlashUploadComponent() {
        return useFlashUploadComponent;
    }

    public void setUseFlashUploadComponent(boolean flashUploadEnabled) {
        this.useFlashUploadComponent = flashUploadEnabled;
    }

    public Form[] getUploadForms() {
        return uploadForms != null ? uploadForms : new Form[0];
    }

    public void setUploadForms(Form[] forms) {
        // Accepts null without a check; getUploadForms then returns an empty array.
        uploadForms = forms;
    }

    public boolean getShowSearch() {
    	return showSearch;
    }
    
    public void setShowSearch(boolean showSearch) {
    	this.showSearch = showSearch; 
    }
    
    // Adds to each language every key of the defaults that it lacks
    public void correctLanguages(TaggedProperties defaults) {
        // Throws NullPointerException if defaults is null. Languages are read through
        // getLanguages, so the loop does nothing when none are set. Each table is changed in
        // place, and only keys returned by Algorithms.difference are written, each with the value
        // from defaults.
        Set defaultKeys = defaults.keySet();
        for (TaggedProperties l : getLanguages()) {
            for (Object k : Algorithms.difference(defaultKeys.iterator(), l.keySet(), new Equal())) {
                l.put(k, defaults.get(k));
            }
        }
    }
    
    // First step of decoding an obfuscated string constant
    private static char[] stringToChars(String s) {
        // Uses its own single-character XOR value. toCharArray returns a fresh array, so the
        // literal itself is never changed.
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x27;
        }
        return result;
    }

    // Decodes an obfuscated string constant with a five-character XOR key
    private static String xorDecode(char[] s) {
        int n = s.length;
        char[] c = s;
        // Each position i uses the key chosen by i % 5, so a six-character input reuses the first
        // key at index 5. The argument array is overwritten in place.
        for (int i = 0; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 39;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }
        return new String(c).intern();
    }
}
