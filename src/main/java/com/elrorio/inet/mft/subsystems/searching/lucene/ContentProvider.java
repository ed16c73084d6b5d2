/*
 * Contract that turns an input stream's bytes into text, failing with a checked exception.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import java.io.InputStream;

public interface ContentProvider
{
    String getContent(InputStream input) throws ContentProvider$ProviderException;
}
