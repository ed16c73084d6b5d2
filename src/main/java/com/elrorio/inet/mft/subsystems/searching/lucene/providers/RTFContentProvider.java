/*
 * Reads an RTF stream into a Swing DefaultStyledDocument with RTFEditorKit and returns the
 * document's entire plain text, dropping formatting. Any Throwable during parsing is wrapped in
 * ContentProvider$ProviderException.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene.providers;

import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider$ProviderException;

import java.io.InputStream;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

public class RTFContentProvider implements ContentProvider {

    public String getContent(InputStream stream) throws ContentProvider$ProviderException {
        DefaultStyledDocument document = new DefaultStyledDocument();
        try {
            RTFEditorKit reader = new RTFEditorKit();
            // Inserting at offset 0 of a new, empty document means getText(0, getLength()) returns
            // exactly the text that was parsed.
            reader.read(stream, document, 0);
            return document.getText(0, document.getLength());
        } catch (Throwable e) {
            throw new ContentProvider$ProviderException(e);
        }
    }

}
