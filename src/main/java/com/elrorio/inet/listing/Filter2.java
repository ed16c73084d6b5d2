package com.elrorio.inet.listing;

/**
 * Chooses file entries.
 */
public interface Filter2 {

    boolean matches(FileEntry2 entry);
}
