/*
 * Collects big-endian ints in memory: writeInt appends four bytes through a DataOutputStream over
 * the buffer, and takeBytes hands back everything written so far and starts a new batch.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteWriter {

    private final ByteArrayOutputStream buffer =
            new ByteArrayOutputStream();

    private final DataOutput output =
            new DataOutputStream(this.buffer);

    public void writeInt(int value) throws IOException {
        this.output.writeInt(value);
    }

    public byte[] takeBytes() {
        byte[] bytes = this.buffer.toByteArray();
        // Reset after copying, so each call returns only the bytes written since the previous
        // take.
        this.buffer.reset();
        return bytes;
    }
}
