/*
 * Pull-style source of FileInfo2 entries through nextEntry, with reset and count alongside.
 */
package com.elrorio.inet.mft;

import java.io.IOException;

public interface EntrySource {
    
	public FileInfo2 nextEntry() throws MftIoException, IOException;

    public void reset();

    public int count();
}
