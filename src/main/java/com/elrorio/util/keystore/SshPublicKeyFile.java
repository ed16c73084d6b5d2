package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.interfaces.RSAPublicKey;

/**
 * A file holding a public key in the OpenSSH format: one line of the key type, the Base64 key blob and an
 * optional comment.
 */
public class SshPublicKeyFile extends SshPublicKeyString {

    private static final String RSA_TYPE = "ssh-rsa";
    private static final String DSA_TYPE = "ssh-dss";
    private static final String CHARSET = "US-ASCII";

    private final File file;

    public SshPublicKeyFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    @Override
    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        String[] fields = new String(IOTools.readFile(file), CHARSET).trim().split("\\s+");
        if (fields.length < 2) {
            throw new IOException(file.getPath());
        }
        setString(fields[1]);
        return super.getPublicKey();
    }

    @Override
    public synchronized void setPublicKey(PublicKeyRecord record) throws IOException {
        super.setPublicKey(record);
        String type = record.getKey() instanceof RSAPublicKey ? RSA_TYPE : DSA_TYPE;
        OutputStream out = new FileOutputStream(file);
        try {
            out.write((type + " " + getString() + "\n").getBytes(CHARSET));
        } finally {
            IOTools.close(out);
        }
    }
}
