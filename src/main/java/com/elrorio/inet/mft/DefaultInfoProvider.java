/*
 * EntrySource with no entries: nextEntry always returns null, reset does nothing and count returns
 * a fixed 100.
 */
package com.elrorio.inet.mft;

import java.io.IOException;

public final class DefaultInfoProvider implements EntrySource {


    public FileInfo2 nextEntry() throws IOException {
        return null;
    }


    public void reset() {
    }


    public int count() {
        return 100;
    }
}
