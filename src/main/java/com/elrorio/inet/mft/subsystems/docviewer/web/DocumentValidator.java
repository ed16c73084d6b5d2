/*
 * Checks the three document-viewer message types before their handlers act. Failures are written
 * into the ResponseResult as an error key or a text, not thrown. Files are resolved against the
 * UserRoot held on the connection. A file counts as valid only when it is local, non-null, exists
 * and is not a directory. The public validate(WebMsg, ...) picks the typed overload by the
 * message's runtime type.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.resources.RemoteFile;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.util.StringTools;

class DocumentValidator implements Validator {

    /**
     * Holds, by index: 0 the text for a non-POST conversion, 1 the text for a bad file or logical
     * name, 2 and 3 the viewer error keys for invalid and remote files, and 4 the connection
     * attribute holding the UserRoot.
     */
    private static final String[] STRINGS = {decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask(""))};

    /**
     * Types are tested in the order Convert, Get, Viewer. With counter at zero, the first matching
     * type returns right after its check. A message of none of the three types reaches the
     * IllegalArgumentException.
     */
    public void validate(WebMsg message, ResponseResult responseResult) {
        int counter = GetDocumentViewerMessage.counter;
        if (message instanceof ConvertDocumentMessage) {
            validate((ConvertDocumentMessage) message, responseResult);
            if (counter == 0) {
                return;
            }
        }
        if (message instanceof GetDocumentMessage) {
            validate((GetDocumentMessage) message, responseResult);
            if (counter == 0) {
                return;
            }
        }
        if (message instanceof GetDocumentViewerMessage) {
            validate((GetDocumentViewerMessage) message, responseResult);
            if (counter == 0) {
                return;
            }
        }
        throw new IllegalArgumentException();
    }

    public void validate(GetDocumentViewerMessage message, ResponseResult responseResult) {
        VfsFile file = resolveFile(message.getFilename(), message.getConnectionContext());
        // The remote test comes first, so a remote file gets its own key and never the generic
        // invalid key.
        if (isRemote(file)) {
            responseResult.setErrorKey(STRINGS[3]);
        } else if (!isValid(file)) {
            responseResult.setErrorKey(STRINGS[2]);
        }
    }

    public void validate(GetDocumentMessage message, ResponseResult responseResult) {
        if (!StringTools.isValidString(message.getLogicalName())) {
            responseResult.setText(STRINGS[1], false);
        }
    }

    public void validate(ConvertDocumentMessage message, ResponseResult responseResult) {
        // The method is checked before the file, so a GET is rejected without resolving any path.
        if (!message.getRequestContext().isPostMethod()) {
            responseResult.setText(STRINGS[0], false);
        } else if (!isValid(resolveFile(message.getFilename(), message.getConnectionContext()))) {
            responseResult.setText(STRINGS[1], false);
        }
    }

    private boolean isValid(VfsFile file) {
        // A null file makes instanceof false, then fails at file != null. So null, missing,
        // directory and remote files all give false.
        return !isRemote(file) && file != null && file.exists() && !file.isDirectory();
    }

    private boolean isRemote(VfsFile file) {
        return file instanceof RemoteFile;
    }

    private VfsFile resolveFile(String filename, ConnectionContext connectionContext) {
        // A null or invalid name and a VfsException both map to null, which isValid treats as
        // invalid.
        if (!StringTools.isValidString(filename)) {
            return null;
        }
        try {
            // The cast assumes the connection attribute holds a UserRoot.
            UserRoot userRoot = (UserRoot) connectionContext.getAttribute(STRINGS[4]);
            return userRoot.getFile(filename);
        } catch (VfsException e) {
            return null;
        }
    }

    // Decodes the masked string constants.
    private static char[] unmask(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    /**
     * Uses the same per-index XOR scheme as the other classes, with this class's five keys.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
