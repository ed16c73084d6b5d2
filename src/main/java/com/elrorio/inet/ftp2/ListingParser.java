package com.elrorio.inet.ftp2;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Parses the lines of a directory listing into {@link DirectoryEntry2}s.
 */
public interface ListingParser
{
    Enumeration parse(BufferedReader reader) throws IOException;
}
