/*
 * Converts a PDF stream to plain text with PDFBox: the document is loaded, PDFTextStripper writes
 * its text into a StringWriter, and the collected string is returned. Any Throwable during loading
 * or extraction is wrapped in ContentProvider$ProviderException. The loaded document is closed in
 * a finally block, and a failure to close is only logged, so it never replaces the returned text
 * or the original error.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene.providers;

import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider$ProviderException;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.util.PDFTextStripper;

public class PDFBoxContentProvider implements ContentProvider {

    private static final String[] messages;

    static {
        messages = new String[2];
        messages[0] = decodeString(decodeChars(""));
        messages[1] = decodeString(decodeChars(""));
    }

    public String getContent(InputStream stream) throws ContentProvider$ProviderException {
        // Stays null until loading succeeds, which lets the finally block tell whether there is a
        // document to close.
        PDDocument document = null;
        try {
            document = PDDocument.load(stream);
            PDFTextStripper pdfTextStripper = new PDFTextStripper();
            StringWriter out = new StringWriter();
            pdfTextStripper.writeText(document, out);
            return out.toString();
        } catch (Throwable e) {
            throw new ContentProvider$ProviderException(e);
        } finally {
            close(document);
        }
    }

    private void close(PDDocument document) {
        // Null when PDDocument.load failed; there is nothing to release in that case.
        if (document == null) {
            return;
        }
        try {
            document.close();
        } catch (Exception e) {
            // Close failures are swallowed after logging, because this runs inside a finally
            // block.
            logClosingError(e);
        }
    }

    private void logClosingError(Exception e) {
        Logger logger = Logger.getLogger(messages[0]);
        // The level is checked first so that no log record is built when WARNING is disabled.
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, messages[1], e);
        }
    }

    private static char[] decodeChars(String s) {
	final int length = s.length();
	char[] chars = s.toCharArray();
	if (length == 1) {
		chars[0] ^= 0x35;
	}
	return chars;
}
	
// Decodes an obfuscated string constant with a repeating five-value XOR key.
private static String decodeString(char[] s) {
	final int length = s.length;
	// Each character is XORed with a key chosen by its position modulo 5; for example, position 6
	// gives 6 % 5 = 1 and key 17.
	for (int i = 0, l = length; i < l; i++) {
		int key = 53;
		switch (i % 5) {
		case 0:
			key = 55;
				break;
		case 3:
			key = 116;
				break;
		case 4:
			key = 53;
				break;
		case 1:
			key = 17;
				break;
		case 2:
			key = 39;
				break;
		}
		s[i] ^= key;
	}
	return new String(s).intern();
}
}
