/*
 * Supplies WebDavService's settings at construction: the three access flags, display options,
 * redirection URL, per-language resource sets and named icon bytes.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.util.TaggedProperties;

import java.util.Map;

public interface WebDavService$Importer {
    boolean getHttpAllowed();

    boolean getHttpsAllowed();

    boolean getAppletAllowed();

    String getRedirectionUrl();

    boolean getShowLoginInfo();

    boolean getShowAccountLink();

    Map<String, TaggedProperties> getLanguages();

    Map<String, byte[]> getIcons();

    boolean getDocumentViewerEnabled();
}
