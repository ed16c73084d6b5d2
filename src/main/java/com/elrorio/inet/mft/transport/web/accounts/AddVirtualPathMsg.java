/*
 * Wraps a request that adds a virtual path to an account, with getters that read the target path,
 * real path, resource and a set of permission flags from the inherited requestContext. Flags are
 * true when their parameter is present at all, while the path type is compared against
 * PATH_TYPE_REAL. getActualPaths splits a list parameter with the pattern shared from EditUserMsg.
 * Constants come from prepare then decode at class load, and accept dispatches the message to this
 * class's Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class AddVirtualPathMsg extends AccountMsg {

    public static final String PARAM_PATH = decode(prepare(""));
    public static final String PARAM_REAL_PATH = decode(prepare(""));
    public static final String PARAM_RESOURCE = decode(prepare(""));
    public static final String PARAM_PATH_TYPE = decode(prepare(""));
    /**
     * A value rather than a parameter name: isRealPath compares the PARAM_PATH_TYPE parameter
     * against it.
     */
    public static final String PATH_TYPE_REAL = decode(prepare(""));
    public static final String PARAM_FILE_DOWNLOADING_ALLOWED = decode(prepare(""));
    public static final String PARAM_FILE_UPLOADING_ALLOWED = decode(prepare(""));
    public static final String PARAM_FILE_APPENDING_ALLOWED = decode(prepare(""));
    public static final String PARAM_FILE_DELETION_ALLOWED = decode(prepare(""));
    public static final String PARAM_FILE_RENAMING_ALLOWED = decode(prepare(""));
    public static final String PARAM_FILE_LISTING_ALLOWED = decode(prepare(""));
    public static final String PARAM_DIR_MAKING_ALLOWED = decode(prepare(""));
    public static final String PARAM_DIR_DELETION_ALLOWED = decode(prepare(""));
    public static final String PARAM_DIR_LISTING_ALLOWED = decode(prepare(""));
    public static final String PARAM_SUBDIR_BROWSING_ALLOWED = decode(prepare(""));
    public static final String PARAM_SECURED = decode(prepare(""));
    public static final String PARAM_DENIED = decode(prepare(""));
    public static final String PARAM_CREATE_IF_NOT_EXISTS = decode(prepare(""));
    public static final String PARAM_INDEXABLE = decode(prepare(""));

    /**
     * Private names by index: entry 0 is returned by getName, and entry 1 is the parameter read by
     * getActualPaths.
     */
    private static final String[] NAMES = new String[] {
            decode(prepare("")),
            decode(prepare(""))
    };

    public AddVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return NAMES[0];
    }

    public String[] getActualPaths() {
        // Returns null when the parameter is absent, unlike EditUserMsg.getPaths, which returns an
        // empty array. Pattern.split drops trailing empty strings, so a value ending in the
        // delimiter adds no blank entry.
        String value = requestContext.getParameter(NAMES[1]);
        return value != null ? EditUserMsg.DELIM_PATTERN.split(value) : null;
    }

    public String getPath() {
        return requestContext.getParameter(PARAM_PATH);
    }

    public String getRealPath() {
        return requestContext.getParameter(PARAM_REAL_PATH);
    }

    public String getResource() {
        return requestContext.getParameter(PARAM_RESOURCE);
    }

    public boolean isRealPath() {
        // Calling equals on the constant keeps a missing parameter from throwing: null compares
        // unequal, so the path is treated as not real.
        return PATH_TYPE_REAL.equals(requestContext.getParameter(PARAM_PATH_TYPE));
    }

    public boolean isCreateIfNotExists() {
        return getBooleanParameter(PARAM_CREATE_IF_NOT_EXISTS);
    }

    public boolean isIndexable() {
        return getBooleanParameter(PARAM_INDEXABLE);
    }

    public boolean isFileDownloadingAllowed() {
        return getBooleanParameter(PARAM_FILE_DOWNLOADING_ALLOWED);
    }

    public boolean isFileUploadingAllowed() {
        return getBooleanParameter(PARAM_FILE_UPLOADING_ALLOWED);
    }

    public boolean isFileDeletionAllowed() {
        return getBooleanParameter(PARAM_FILE_DELETION_ALLOWED);
    }

    public boolean isFileAppendingAllowed() {
        return getBooleanParameter(PARAM_FILE_APPENDING_ALLOWED);
    }

    public boolean isFileRenamingAllowed() {
        return getBooleanParameter(PARAM_FILE_RENAMING_ALLOWED);
    }

    public boolean isFileListingAllowed() {
        return getBooleanParameter(PARAM_FILE_LISTING_ALLOWED);
    }

    public boolean isDirectoriesListingAllowed() {
        return getBooleanParameter(PARAM_DIR_LISTING_ALLOWED);
    }
    
    public boolean isDirectoryMakingAllowed() {
        return getBooleanParameter(PARAM_DIR_MAKING_ALLOWED);
    }
    
    public boolean isDirectoryDeletionAllowed() {
        return getBooleanParameter(PARAM_DIR_DELETION_ALLOWED);
    }

    public boolean isSubdirectoriesBrowsingAllowed() {
        return getBooleanParameter(PARAM_SUBDIR_BROWSING_ALLOWED);
    }

    public boolean isSecured() {
        return getBooleanParameter(PARAM_SECURED);
    }

    public boolean isDenied() {
        return getBooleanParameter(PARAM_DENIED);
    }

    /**
     * Same presence rule as in AddUserMsg: any value, including an empty one, makes the flag true,
     * and only absence makes it false.
     */
    private boolean getBooleanParameter(String parameterName) {
        return requestContext.getParameter(parameterName) != null;
    }

    /**
     * Casts to this class's Handler and calls handle(this); a handler object that does not
     * implement that interface causes ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] prepare(String value) {
        // Only a one-character literal gets the extra XOR before decode; any other literal comes
        // back as a fresh, unchanged array.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    /**
     * Each character is XORed in place with a key chosen by its index modulo 5, and the interned
     * string is returned, so equal constants share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Receiver type for this message; accept casts its handler argument to it before calling
     * handle.
     */
    public static interface Handler {
        public void handle(AddVirtualPathMsg msg);
    }
}
