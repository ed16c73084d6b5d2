/*
 * Serves three account pages that manage the user's key pair: generating it, downloading the
 * private key file, and deleting the public key. handle(ConnectionEvent2) binds this one instance
 * to all three message classes on a connection. A POST to generate validates the form, creates the
 * pair with a named JCE provider, writes the public key into the user's virtual file system, and
 * formats the private key as the chosen file type. It then keeps those bytes in the HTTP session
 * and shows their MD5 fingerprint. A later download request must echo that fingerprint; the bytes
 * are removed from the session on the first attempt, so they are handed out at most once.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.subsystems.authentication.keystore.BcCertificateGenerator;
import com.elrorio.inet.mft.subsystems.authentication.keystore.JceFileFormat;
import com.elrorio.inet.mft.subsystems.authentication.keystore.PemFileFormat;
import com.elrorio.inet.mft.subsystems.authentication.keystore.Pkcs8FileFormat;
import com.elrorio.inet.mft.subsystems.authentication.keystore.PrivateKeyFileFormat;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.logging.Level;

import javax.servlet.http.HttpServletResponse;

public class ManageKeystoreHandler extends AccountMessageHandler implements
        GetPrivateKeyMessage$Handler,
        GenerateKeyMessage$Handler,
        DeleteKeyMessage$Handler {

    /**
     * Session attribute under which newChallenge stores the latest challenge, replacing any
     * previous one.
     */
    protected static final String CHALLENGE_SESSION_ATTR = decodeString(prepareChars(""));

    /**
     * Session attribute holding the formatted private key bytes between the generate request and
     * the download request.
     */
    private static final String PRIVATE_KEY_SESSION_ATTR = decodeString(prepareChars(""));;

    /**
     * Virtual path of the public key file that storePublicKey writes and handle(DeleteKeyMessage)
     * deletes.
     */
    private static final String PUBLIC_KEY_FILE = decodeString(prepareChars(""));;

    /**
     * Table of view names, model keys, result keys and file type names, filled once at class load;
     * indices are used across methods, for example 16 to 18 for connection attributes and 19 to 23
     * for file types and the error format.
     */
    private static final String[] strings;

    static {
        String[] str = new String[24];
        str[0] = decodeString(prepareChars(""));
        str[1] = decodeString(prepareChars(""));
        str[2] = decodeString(prepareChars(""));
        str[3] = decodeString(prepareChars(""));
        str[4] = decodeString(prepareChars(""));
        str[5] = decodeString(prepareChars(""));
        str[6] = decodeString(prepareChars(""));
        str[7] = decodeString(prepareChars(""));
        str[8] = decodeString(prepareChars(""));
        str[9] = decodeString(prepareChars(""));
        str[10] = decodeString(prepareChars(""));
        str[11] = decodeString(prepareChars(""));
        str[12] = decodeString(prepareChars(""));
        str[13] = decodeString(prepareChars(""));
        str[14] = decodeString(prepareChars(""));
        str[15] = decodeString(prepareChars(""));
        str[16] = decodeString(prepareChars(""));
        str[17] = decodeString(prepareChars(""));
        str[18] = decodeString(prepareChars(""));
        str[19] = decodeString(prepareChars(""));
        str[20] = decodeString(prepareChars(""));
        str[21] = decodeString(prepareChars(""));
        str[22] = decodeString(prepareChars(""));
        str[23] = decodeString(prepareChars(""));

        strings = str;
    }

    public ManageKeystoreHandler() {
    }

    /**
     * Runs per connection: each message class is stored under its own attribute and bound to this
     * handler, so later messages of those classes reach the matching handle overload.
     */
    public void handle(ConnectionEvent2 event) {
        boolean enabled = GenerateKeyMessage.enabled;

        ConnectionContext cc = event.getConnection();
        cc.setAttribute(strings[16], GetPrivateKeyMessage.class);
        cc.bind(GetPrivateKeyMessage.class, this);

        cc.setAttribute(strings[17], GenerateKeyMessage.class);
        cc.bind(GenerateKeyMessage.class, this);

        cc.setAttribute(strings[18], DeleteKeyMessage.class);
        cc.bind(DeleteKeyMessage.class, this);
        if(enabled) {
            ++AbstractEvent.dispatchDepth;
        }
    }

    @Override
    public void handle(GetPrivateKeyMessage msg) {
        // The session copy is read and removed before the hash check, so a wrong hash or a
        // repeated request also finds nothing and gets 404.
        byte[] data = removePrivateKeyData(msg.getRequestContext());
        if (data != null) {
            // Uses the same MD5 of the formatted bytes that handle(GenerateKeyMessage) showed as
            // the fingerprint.
            String s = this.getKeyHash(data);
            if (s.equals(msg.getHash())) {
                PrivateKeyView v = new PrivateKeyView(data);
                v.render(msg.getRequest(), msg.getResponse());
                if(!GenerateKeyMessage.enabled) {
                    msg.setHandled();
                    return;
                }
            }
        }

        // Reached when no key was in the session or the hash did not match; an IOException from
        // sendError is rethrown unchecked.
        try {
            msg.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        msg.setHandled();
    }

    @Override
    public void handle(GenerateKeyMessage msg) {
        boolean enabled = GenerateKeyMessage.enabled;

        View v = null;
        RequestContext rc = msg.getRequestContext();
        ResponseResult result = msg.getResult();
        // Only POST requests generate a key; a GET skips straight to the form with a fresh
        // challenge.
        if (isSubmit(msg)) {
            // The validator records its outcome in result, and only a success goes on to key
            // generation.
            new PublicKeyAuthenticationValidator().validate((WebMsg) msg, result);
            if (result.isSuccess()) {
                try {
                    // Type and length come straight from the request; an unknown algorithm, a
                    // missing provider, an unparsable length or an unsupported size throws and is
                    // turned into an error result by the catch.
                    KeyPair pair = generateKeyPair(msg.getType(), msg.getLength());

                    // The public key file is written first, so a later failure in formatting or
                    // session storage leaves that new file in place.
                    storePublicKey(pair.getPublic(), msg.getConnectionContext());
                    result.setSuccessKey(strings[7]);

                    PrivateKeyFileFormat ff = getPrivateKeyFileFormat(pair, msg);
                    byte[] privateKeyData = ff.format(pair.getPrivate());
                    // The bytes wait in the session until handle(GetPrivateKeyMessage) fetches
                    // them with the matching hash.
                    storePrivateKeyData(privateKeyData, rc);

                    String fingerprint = getKeyHash(privateKeyData);
                    v = new JstlView(strings[9]);
                    v.addObject(strings[6], fingerprint);
                    v.addObject(result);
                } catch (Exception e) {
                    result.setErrorKey(strings[8]);
                    logger.log(Level.WARNING, e.toString(), e);
                }
            }
        }

        // Covers a GET, failed validation and any exception: the session key is cleared so no
        // stale key stays downloadable, and a new challenge is issued for the next submit.
        if(v == null || result.isError()) {
            clearPrivateKeyData(rc);

            v = createFormView(newChallenge(msg));
            v.addObject(result);
        }

        v.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
        if(AbstractEvent.dispatchDepth != 0) {
            GenerateKeyMessage.enabled = !enabled;
        }
    }

    @Override
    public void handle(DeleteKeyMessage msg) {
        final ResponseResult result = msg.getResult();
        try {
            // A missing VFS attribute or a failed delete both land in the catch and set the error
            // key; the same view is rendered for success and failure.
            UserRoot vfs = getVFS(msg.getConnectionContext());
            VfsFile publicKeyFile = vfs.getFile(PUBLIC_KEY_FILE);
            publicKeyFile.delete(true);
            result.setSuccessKey(strings[10]);
        } catch (Exception e) {
            result.setErrorKey(strings[12]);
        }
        new InternalResourceView(strings[11])
            .addObject(result)
            .render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }


    private boolean isSubmit(GenerateKeyMessage msg) {
        return msg.getRequestContext().isPostMethod();
    }

    /**
     * The model offers two key types (strings[1] and strings[4]), the sizes 1024 and 2048, and the
     * challenge that was just stored in the session.
     */
    private View createFormView(String challenge) {
        View v = new JstlView(strings[5]); // view with form
        v.addObject(strings[0], Arrays.asList(new String[] {
                strings[1], strings[4]
        }));
        v.addObject(strings[3],
                Arrays.asList(new Integer[] { 1024, 2048 }));
        v.addObject(strings[2], challenge);
        return v;
    }

    /**
     * Returns whatever UserRoot the connection holds; when it is absent, callers fail with a
     * NullPointerException when they try to use it.
     */
    private UserRoot getVFS(ConnectionContext cc) {
        return (UserRoot) cc.getAttribute(strings[15]);
    }

    /**
     * Creates a directory first when the key file does not exist yet; the stream is closed in
     * finally, even when the write fails.
     */
    private void storePublicKey(PublicKey key, ConnectionContext cc) throws IOException, VfsException {
        UserRoot vfs = getVFS(cc);
        VfsFile publicKeyFile = vfs.getFile(PUBLIC_KEY_FILE);
        if (!publicKeyFile.exists()) {
            VfsFile sshDir = vfs.getFile(VirtualPathUtils
                    .normalize(publicKeyFile.getPath()));
            sshDir.createDirectory();
        }
        OutputStream out = null;
        try {
            out = publicKeyFile.getOutputStream(0L);
            out.write(key.getEncoded());
        } finally {
            IOTools.close(out);
        }
    }

    private void clearPrivateKeyData(RequestContext rc) {
        rc.removeHttpSessionAttribute(PRIVATE_KEY_SESSION_ATTR);
    }

    private void storePrivateKeyData(byte[] data, RequestContext rc) {
        rc.setHttpSessionAttribute(PRIVATE_KEY_SESSION_ATTR, data);
    }

    /**
     * Read-then-clear makes the stored key a one-shot value: a second call returns null.
     */
    private byte[] removePrivateKeyData(RequestContext rc) {
        byte[] data = (byte[]) rc
                .getHttpSessionAttribute(PRIVATE_KEY_SESSION_ATTR);
        clearPrivateKeyData(rc);
        return data;
    }


    /**
     * Fingerprint and download check both go through this method, so they always agree on the hash
     * format.
     */
    private String getKeyHash(byte[] keyData) {
        return new MD5(keyData).getHash();
    }

    /**
     * Asks for the algorithm from the provider named by strings[13], so NoSuchProviderException is
     * thrown when that provider is not registered; initialize uses the requested size and a new
     * SecureRandom.
     */
    private KeyPair generateKeyPair(String algorithm, int length)
            throws NoSuchProviderException, NoSuchAlgorithmException {
        KeyPairGenerator gen = KeyPairGenerator.getInstance(algorithm,
                strings[13]);
        gen.initialize(length, new SecureRandom());
        return gen.generateKeyPair();
    }

    /**
     * The login and the current time are formatted with strings[14], and a random long is appended
     * before hashing, so two forms opened in the same millisecond still get different values.
     * Storing the challenge overwrites the previous one, so only the most recent form's challenge
     * is kept.
     */
    private String newChallenge(GenerateKeyMessage msg) {
        String name = this.getAccount(msg.getConnectionContext()).getLogin();
        // random part keeps the challenge unpredictable
        String challenge = new MD5(String.format(
                strings[14], name,
                System.currentTimeMillis()) + new SecureRandom().nextLong()).getHash();
        msg.getRequestContext().setHttpSessionAttribute(CHALLENGE_SESSION_ATTR,
                challenge);
        return challenge;
    }

    /**
     * Chooses the file format by comparing the requested type with the names in strings[19] to
     * strings[23]. PEM, PKCS12 and JKS receive the file password, and the two keystore types also
     * get a certificate built from the pair, since those keystores hold a key together with its
     * certificate. A null or unknown type throws IllegalArgumentException, which
     * handle(GenerateKeyMessage) turns into an error result.
     */
    private PrivateKeyFileFormat getPrivateKeyFileFormat(KeyPair pair, GenerateKeyMessage msg)
            throws Exception {
        final String fileType = msg.getFileType();
        if(strings[23].equals(fileType)) {
            return new PemFileFormat(msg.getFilePassword());
        }
        if (strings[19].equals(fileType)) {
            return new Pkcs8FileFormat();
        }
        if (strings[21].equals(fileType)) {
            JceFileFormat f = JceFileFormat.PKCS12();
            f.setPassword(msg.getFilePassword());
            f.setCertificateChain(new BcCertificateGenerator().getCertificate(pair));
            return f;
        }
        if (strings[22].equals(fileType)) {
            JceFileFormat f = JceFileFormat.JKS();
            f.setPassword(msg.getFilePassword());
            f.setCertificateChain(new BcCertificateGenerator().getCertificate(pair));
            return f;
        }
        throw new IllegalArgumentException(String.format(
                strings[20], fileType));
    }

    /**
     * Changes only a one-character input, with a single mask; other lengths are returned as they
     * are.
     */
    private static char[] prepareChars(String s) {
        char[] cc = s.toCharArray();
        if(cc.length == 1)
            cc[0] ^= 0x2b - 0x2a;
        return cc;
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(char[] cc) {
        int cnt = cc.length, i = 0;
        for (; cnt > i; i++) {
            switch (i % 5) {
            case 0:
                cc[i] ^= 36;
                break;
            case 1:
                cc[i] ^= 93 - 92;
                break;
            case 2:
                cc[i] ^= 105;
                break;
            case 3:
                cc[i] ^= 24;
                break;
            default:
                cc[i] ^= 43 - 42;
            }
        }
        return new String(cc).intern();
    }

}
