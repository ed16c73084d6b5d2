package com.elrorio.inet;

import com.elrorio.inet.session.DataReader2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the length-prefixed strings and integers of an SSH key blob.
 */
public class SshDataReader extends DataReader2 {

    public SshDataReader(InputStream input) {
        super(input, true);
    }

    /**
     * Reads the blob's leading magic number and total length.
     */
    public void readHeader() throws IOException {
        readInt();
        readInt();
    }
}
