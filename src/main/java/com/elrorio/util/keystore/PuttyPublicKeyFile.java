package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A file holding a public key in the SSH2 public key file format (RFC 4716) that PuTTY writes.
 */
public class PuttyPublicKeyFile extends SshPublicKeyString {

    private static final String BEGIN = "---- BEGIN SSH2 PUBLIC KEY ----";
    private static final String END = "---- END SSH2 PUBLIC KEY ----";
    private static final String CHARSET = "US-ASCII";
    private static final int LINE_LENGTH = 64;

    private final File file;

    public PuttyPublicKeyFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    @Override
    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        String[] lines = new String(IOTools.readFile(file), CHARSET).split("\r?\n");
        StringBuilder blob = new StringBuilder();
        boolean inside = false;
        boolean continued = false;
        for (String line : lines) {
            line = line.trim();
            if (!inside) {
                inside = line.equals(BEGIN);
            } else if (line.equals(END)) {
                setString(blob.toString());
                return super.getPublicKey();
            } else if (continued || line.indexOf(':') >= 0) {
                // a header line, which may go on in the next line
                continued = line.endsWith("\\");
            } else {
                blob.append(line);
            }
        }
        throw new IOException(file.getPath());
    }

    @Override
    public synchronized void setPublicKey(PublicKeyRecord record) throws IOException {
        super.setPublicKey(record);
        String blob = getString().replaceAll("\\s", "");
        StringBuilder text = new StringBuilder(BEGIN).append('\n');
        for (int i = 0; i < blob.length(); i += LINE_LENGTH) {
            text.append(blob, i, Math.min(i + LINE_LENGTH, blob.length())).append('\n');
        }
        text.append(END).append('\n');
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.toString().getBytes(CHARSET));
        } finally {
            IOTools.close(out);
        }
    }
}
