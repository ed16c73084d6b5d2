/*
 * Describes an authentication service reached through a URL, paired with the name of an account
 * template. The URL must pass Assert.isValidString when set. The template name is stored without
 * checks and may stay null. toString returns a display name decoded once at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    private String url;
    private String accountTemplate;
    private static final String displayName = decode(prepare(""));

    public DBAccessAuthenticationServiceDescriptor(String url, String accountTemplate) {
        this.setUrl(url);
        this.setAccountTemplate(accountTemplate);
    }

    /**
     * Leaves url and accountTemplate null. getUrl then reads "" and getAccountTemplate reads null.
     */
    public DBAccessAuthenticationServiceDescriptor() {
    }

    public String getUrl() {
        // A null URL reads as "", so callers get a non-null value even before setUrl runs.
        return this.url != null ? this.url : "";
    }

    public void setUrl(String url) {
        // Checked with Assert.isValidString before it is stored. setAccountTemplate below applies
        // no check.
        Assert.isValidString(url);
        this.url = url;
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
        if (chars.length == 1) {
            // A one-character input is XORed with 0x37 before decode. Other lengths are unchanged.
            chars[0] ^= 0x37;
        }
        return chars;
    }

    // Reverses the XOR masking of an encoded constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by index mod 5: 52, 47, 104, 39, then 55.
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
