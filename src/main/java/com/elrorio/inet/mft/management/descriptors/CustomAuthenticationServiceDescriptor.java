/*
 * Describes an authentication service that is supplied as a class name and loaded by reflection,
 * together with the name of an account template. The class name must pass Assert.isValidString
 * when set. The template name is stored unchecked and may be null. toString returns a display name
 * decoded once at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class CustomAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    private String authenticationClassName;
    /**
     * Held as a name string, not as an AccountTemplate object. Only the getter and setter here
     * handle it.
     */
    private String accountTemplate;
    private static final String displayName = decode(prepare(""));

    public CustomAuthenticationServiceDescriptor(String authenticationClassName, String accountTemplate) {
        this.setAuthenticationClassName(authenticationClassName);
        this.setAccountTemplate(accountTemplate);
    }

    public CustomAuthenticationServiceDescriptor() {
    }

    public String getAuthenticationClassName() {
        // A null name reads as "", so callers that display the name never see null.
        return this.authenticationClassName != null ? this.authenticationClassName : "";
    }

    public void setAuthenticationClassName(String authenticationClassName) {
        // The name is checked with Assert.isValidString before it is stored. The template setter
        // below has no such check.
        Assert.isValidString(authenticationClassName);
        this.authenticationClassName = authenticationClassName;
    }

    public Object getAuthentication() throws Exception {
        // Loads the named class and calls its public no-argument constructor on every call, so
        // each call returns a new instance. It reads the raw field rather than the defaulting
        // getter. Reflection failures, such as a missing class, no accessible constructor or an
        // exception thrown by the constructor, surface as the declared Exception.
        return Class.forName(this.authenticationClassName).newInstance();
    }

    public String getAccountTemplate() {
        return this.accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    @Override
    public String toString() {
        return displayName;
    }

    public void setAccountsDirectory(String accountsDirectory) {
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is XORed with 0x1b before decode. Other lengths pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }

    // Reverses the XOR masking of an encoded constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by index mod 5: 77, 72, 49, 40, then 27.
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
