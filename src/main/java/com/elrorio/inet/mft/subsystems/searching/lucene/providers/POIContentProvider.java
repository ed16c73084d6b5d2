package com.elrorio.inet.mft.subsystems.searching.lucene.providers;

import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider;

import java.io.InputStream;

import org.apache.poi.extractor.ExtractorFactory;

public class POIContentProvider implements ContentProvider {

    public String getContent(InputStream stream) throws ProviderException {
        try {
            return ExtractorFactory.createExtractor(stream).getText();
        } catch (Throwable e) {
            throw new ProviderException(e);
        }
    }

}
