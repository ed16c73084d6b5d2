/*
 * Validates virtual path entries and account root paths, writing error keys to a ResponseResult.
 * Add requests need a non-empty path that no existing descriptor already uses; both add and edit
 * then check either a real path or a resource mapping. A real path and the restricted directory
 * are each expanded with the domain name and login, then made canonical. The path must equal the
 * restricted directory or lie below it. UserValidator calls validateRealPath directly through the
 * three-argument constructor.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.accounts.AddVirtualPathMsg;
import com.elrorio.inet.mft.transport.web.accounts.EditVirtualPathMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;

public class VirtualPathValidator
implements Validator {
    /**
     * Login substituted into path templates during resolution.
     */
    private String login;
    private String restrictDir;
    private boolean allowProxyMapping;
    /**
     * Existing descriptors used only for the duplicate-path check on additions.
     */
    private VirtualFileDescriptor[] resources;
    private static final String[] messages = new String[]{VirtualPathValidator.decode(VirtualPathValidator.toMaskedChars("")), VirtualPathValidator.decode(VirtualPathValidator.toMaskedChars("")), VirtualPathValidator.decode(VirtualPathValidator.toMaskedChars("")), VirtualPathValidator.decode(VirtualPathValidator.toMaskedChars("")), VirtualPathValidator.decode(VirtualPathValidator.toMaskedChars("")), VirtualPathValidator.decode(VirtualPathValidator.toMaskedChars("")), VirtualPathValidator.decode(VirtualPathValidator.toMaskedChars(""))};

    public VirtualPathValidator(String login, String restrictDir, boolean allowProxyMapping) {
        // With an empty descriptor array the duplicate check never matches, which suits callers
        // that only validate real paths.
        this(login, new VirtualFileDescriptor[0], restrictDir, allowProxyMapping);
    }

    public VirtualPathValidator(String login, VirtualFileDescriptor[] resources, String restrictDir, boolean allowProxyMapping) {
        Assert.notNull(login);
        this.login = login;
        Assert.notNull(resources);
        this.resources = resources;
        this.restrictDir = restrictDir;
        this.allowProxyMapping = allowProxyMapping;
    }

    @Override
    public void validate(WebMsg msg, ResponseResult result) {
        // EditVirtualPathMsg is passed to validatePath(AddVirtualPathMsg), so it is a subtype and
        // must be tested first.
        if (msg instanceof EditVirtualPathMsg) {
            this.validate((EditVirtualPathMsg)msg, result);
            return;
        }
        if (msg instanceof AddVirtualPathMsg) {
            this.validate((AddVirtualPathMsg)msg, result);
            return;
        }
        throw new IllegalArgumentException(messages[4] + msg);
    }

    public void validate(AddVirtualPathMsg msg, ResponseResult result) {
        String path = msg.getPath();
        if (!StringTools.isValidString(path)) {
            result.setErrorKey(messages[0]);
            return;
        }
        // Duplicates are found by exact string equality against each descriptor's path.
        if (this.findDescriptor(path, this.resources) != null) {
            result.setErrorKey(messages[1], path);
            return;
        }
        this.validatePath(msg, result);
    }

    public void validate(EditVirtualPathMsg msg, ResponseResult result) {
        this.validatePath(msg, result);
    }

    public void validateRealPath(String rPath, AccountMsg msg, ResponseResult result) {
        if (!StringTools.isValidString(rPath)) {
            result.setErrorKey(messages[3]);
            return;
        }
        // Null here means template expansion or canonicalisation failed, reported with the same
        // key as an empty path.
        String localPath = this.resolveLocalPath(rPath, msg);
        if (localPath == null) {
            result.setErrorKey(messages[3]);
            return;
        }
        // A null restricted directory, or one that cannot be resolved, skips the containment
        // check. With /data/u, /data/u/x passes, but /data/user2 fails because it lacks the
        // /data/u/ prefix.
        String restrictDir = this.resolveLocalPath(this.restrictDir, msg);
        // The path must be the restricted directory itself or lie below it, not merely share its name prefix.
        if (restrictDir != null && !localPath.equals(restrictDir)
                && !localPath.startsWith(restrictDir.endsWith(File.separator) ? restrictDir : restrictDir + File.separator)) {
            // The error shows the unresolved restricted-directory template, not the expanded path.
            result.setErrorKey(messages[2], this.restrictDir);
            return;
        }
    }

    private void validatePath(AddVirtualPathMsg msg, ResponseResult result) {
        if (msg.isRealPath()) {
            this.validateRealPath(msg.getRealPath(), msg, result);
            return;
        }
        // A missing resource is reported before the mapping permission is checked.
        if (!StringTools.isValidString(msg.getResource())) {
            result.setErrorKey(messages[6]);
            return;
        }
        if (!this.allowProxyMapping) {
            result.setErrorKey(messages[5]);
            return;
        }
    }

    private VirtualFileDescriptor findDescriptor(String path, VirtualFileDescriptor[] descriptors) {
        VirtualFileDescriptor[] candidates = descriptors;
        int count = candidates.length;
        int index = 0;
        while (index < count) {
            VirtualFileDescriptor descriptor = candidates[index];
            if (descriptor.getPath().equals(path)) {
                return descriptor;
            }
            ++index;
        }
        return null;
    }

    private String resolveLocalPath(String path, AccountMsg msg) {
        if (path == null) {
            return null;
        }
        try {
            String domainDir = Variables.templateFilter(msg.getDomain().getName(), this.login).evaluate(path);
            // Canonicalisation resolves . and .. and symbolic links, so /data/u/../other becomes
            // /data/other and fails containment.
            return new File(domainDir).getCanonicalPath();
        }
        catch (IOException e) {
            return null;
        }
    }

    // Message keys are stored masked; these helpers restore them.
    private static char[] toMaskedChars(String rawMsgK) {
        char[] chars = rawMsgK.toCharArray();
        // Only a one-character input is altered here; other lengths return their characters as is.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 73);
        }
        return chars;
    }

    private static String decode(char[] maskedX) {
        for (int k = 0; k < maskedX.length; ++k) {
            // Each character is XORed with a position-dependent key repeating every five
            // positions, then interned.
            maskedX[k] = (char)(maskedX[k] ^ VirtualPathValidator.translationKey(k));
        }
        return new String(maskedX).intern();
    }

    private static int translationKey(int k) {
        switch (k % 5) {
            case 0: {
                return 24;
            }
            case 1: {
                return 47;
            }
            case 2: 
            case 4: {
                return 73;
            }
            case 3: 
        }
        return 77;
    }
}
