/*
 * Supplies the account templates that the descriptor exposes through getTemplates. A built-in
 * default template is created from decoded messages. The default template is one AccountTemplate
 * with a single local virtual-file entry, and it has the enabled, email-file-transfer and
 * password-changing flags switched on. The no-argument constructor starts the list with a fresh
 * copy of that default. The array given to setTemplates is stored as is.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.AccountTemplateSource;
import com.elrorio.inet.mft.TemplateListEvent;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

public class AccountTemplateServiceDescriptor implements ServiceDescriptor, AccountTemplateSource, TemplateListEvent {
    public static final AccountTemplate DEFAULT_TEMPLATE;
    private AccountTemplate[] templates;
    /**
     * Must stay declared above the static block. Java runs static initializers in text order, so
     * createDefaultTemplate reads messages[0] and messages[1], which would still be null if this
     * came later.
     */
    private static final String[] messages = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    static {
        DEFAULT_TEMPLATE = createDefaultTemplate();
    }

    /**
     * Builds new objects on every call. The constant and each default-constructed descriptor
     * therefore get distinct templates, and changing one does not alter the others.
     */
    private static AccountTemplate createDefaultTemplate() {
        String path = messages[1];
        AccountTemplate template = new AccountTemplate(messages[0], new VirtualFileDescriptor[]{new VirtualLocalFileDescriptor("", new AccessPermissions(), path, true)});
        template.setEnabled(true);
        template.setEmailFileTransferAllowed(true);
        template.setPasswordChangingAllowed(true);
        return template;
    }

    public AccountTemplateServiceDescriptor(AccountTemplate[] templates) {
        this.setTemplates(templates);
    }

    public AccountTemplateServiceDescriptor() {
        // Uses a newly built template rather than DEFAULT_TEMPLATE, so edits to this instance's
        // list leave the shared constant untouched.
        this(new AccountTemplate[]{createDefaultTemplate()});
    }

    public AccountTemplate[] getTemplates() {
        return this.templates;
    }

    public void setTemplates(AccountTemplate[] templates) {
        // Keeps the caller's array reference, with no copy or null check. Later writes to that
        // array are seen through getTemplates.
        this.templates = templates;
    }

    @Override
    public String toString() {
        return messages[2];
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x4a before decode. Other lengths are left as
            // they are.
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Reverses the XOR masking of an encoded constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by index mod 5: 54, 78, 51, 106, then 74.
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
