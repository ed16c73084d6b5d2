/*
 * Extracts text from an Office document stream with Apache POI's ExtractorFactory, which chooses
 * an extractor for the detected format, and wraps any Throwable in
 * ContentProvider$ProviderException.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene.providers;

import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider$ProviderException;

import java.io.InputStream;

import org.apache.poi.extractor.ExtractorFactory;

public class POIContentProvider implements ContentProvider {

    public String getContent(InputStream stream) throws ContentProvider$ProviderException {
        try {
            return ExtractorFactory.createExtractor(stream).getText();
        } catch (Throwable e) {
            throw new ContentProvider$ProviderException(e);
        }
    }

}
