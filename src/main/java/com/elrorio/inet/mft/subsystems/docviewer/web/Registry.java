/*
 * Keeps documents in memory by logical name and ties each entry to a file on local disk. set
 * stores a document and, when that displaces one under the same name, deletes the displaced
 * document's file through remove. clear deletes files and then empties the map. remove itself only
 * deletes the file and logs at INFO when File.delete reports failure.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.subsystems.docviewer.Document;
import com.elrorio.util.Assert;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

class Registry {

    /**
     * Keyed by the document's logical name, so a later set with the same name replaces the earlier
     * entry.
     */
    private final Map<String, Document> documents = new HashMap<String, Document>();
    private final Logger logger;

    public Registry() {
        this.logger = Logger.getLogger(strings[1]);
    }

    public Document get(String logicalName) {
        return documents.get(logicalName);
    }

    public void set(Document document) {
        Assert.notNull(document);
        // put returns the previous value, so the old document's file is deleted only after the new
        // one is already stored.
        Document old = documents.put(document.getLogicalName(), document);
        if (old != null) {
            remove(old);
        }
    }

    public void remove(Document document) {
        // Leaves the map unchanged; a failed delete, such as a missing file or no permission, is
        // logged rather than thrown.
        File file = new File(document.getLocalPath());
        if (!file.delete()) {
            logger.log(Level.INFO, String.format(strings[0], file.getAbsolutePath()));
        }
    }

    public void clear() {
        int flag = GetDocumentViewerMessage.counter;
        synchronized (documents) {
            for (Document document : documents.values()) {
                remove(document);
                if (flag != 0) {
                    break;
                }
            }
            // The map is emptied whether or not the file deletions succeeded.
            documents.clear();
        }
    }

    /**
     * Changes only a one-character input by XORing its single char; empty or longer input passes
     * through unchanged before fromXorChars applies its mask.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 56;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR mask.
    private static String fromXorChars(char[] chars) {
        for (int i = 0, iL = chars.length; i < iL; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 68;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 91;
                    break;
                default:
                    mask = 56;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
    private static final String[] strings = new String[2];
    static {
        strings[0] = fromXorChars(toXorChars(""));
        strings[1] = fromXorChars(toXorChars(""));
    }
}
