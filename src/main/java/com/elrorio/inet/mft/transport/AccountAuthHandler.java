/*
 * Authenticates sessions and fills in their account context by relaying requests to the domain.
 * When a connection starts, handle(ConnectionEvent2) registers this object on that session for
 * path requests, public key login requests, password events and key store events. A public key
 * login runs in a fixed order. It looks up the account and rejects it if null, disabled or
 * expired, then resolves its group and builds the user's file system root. The offered key is
 * accepted only if it equals a key file under that root or a key bound to the account by alias in
 * the key store. Message texts, the logger name and the key path come from a static table built
 * when the class loads.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.KeyStoreEvent;
import com.elrorio.inet.KeyStoreHandler;
import com.elrorio.inet.MessageRequestHandler;
import com.elrorio.inet.PathRequest;
import com.elrorio.inet.PublicKeyAuthRequest;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.AccountLookupRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.PasswordEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.CryptoException;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.serialization.DataSourceFile;

import java.security.PublicKey;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles authentication and authorization requests.
 */
public class AccountAuthHandler implements UpdateHandler, RequestHandler, MessageRequestHandler, KeyStoreHandler {

    private final Domain server;
    /**
     * Builds the per-account root that key files are read from during a public key login.
     */
    private final FileSystemFactory fileSystemFactory;

    private final Logger logger;

    private static final String keyDirectory;

    /**
     * Seven texts decoded at class load. Index 0 names the logger, 1 is the no-match error, 2
     * prefixes key file names, 3 is a format taking the account name, 4 is the disabled or expired
     * error, 5 is the log message and 6 is the file system failure message.
     */
    private static final String[] strings;
    static {
        strings = new String[7];

        // Runs once when the class loads, so these fields are set before any constructor reads
        // them.
        keyDirectory = decodeString(xorChars(""));
        strings[0] = decodeString(xorChars(""));
        strings[1] = decodeString(xorChars(""));
        strings[2] = decodeString(xorChars(""));
        strings[3] = decodeString(xorChars(""));
        strings[4] = decodeString(xorChars(""));
        strings[5] = decodeString(xorChars(""));
        strings[6] = decodeString(xorChars(""));
    }

    public AccountAuthHandler(Domain server) {
        Assert.notNull(server);
        this.server = server;
        this.fileSystemFactory = new CommonFileSystemFactory(server);
        logger = Logger.getLogger(strings[0]);
    }

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        // The cast picks the attach overload for the message request interface, because this class
        // implements several handler types.
        context.attach(this, PathRequest.class);
        context.attach((MessageRequestHandler) this, PublicKeyAuthRequest.class);
        context.bind(PasswordEvent.class, this);
        context.bind(KeyStoreEvent.class, this);
    }

    public boolean handle(PathRequest request, EventContext context) throws RequestException {
        // The request is posted to the domain before its account is read; an account flagged for
        // phone authentication then gets an extra AccountRequest.
        server.post(request);
        Account account = request.getAccount();
        if (account.isUsePhoneAuthentication()) {
            server.post(new AccountRequest(account));
        }

        return true;
    }

    public boolean handle28(PublicKeyAuthRequest request, EventContext context) throws RequestException {
        try {
            String accountName = request.getName();
            AccountLookupRequest lookupRequest = new AccountLookupRequest(accountName);
            Account account = server.post(lookupRequest).getAccount();
            // Must run before lookupGroup, which dereferences the account and would throw
            // NullPointerException for an unknown name.
            checkAccountEnabled(account, accountName);

            Group group = lookupGroup(account);

            // The root is built before the key checks because key files are read from inside it.
            UserRoot root = fileSystemFactory.create(account, "", group, Variables.templateFilter(server.getName(), accountName));
            verifyPublicKey(request.getPublicKey(), account.getBindedKeys(), root);

            if (account.isUsePhoneAuthentication()) {
                 server.post(new AccountRequest(account));
            }
            // Reached only when verifyPublicKey returned normally, so the session gets its
            // account, group and root only after a key matched.
            request.setAccessContext(account, group, root);
        } catch (FileSystemFactory.CreationException e) {
            throw new RequestException(request, strings[6]);
        } catch (Exception e) {
            logException(e);
            throw new RequestException(request, e.getMessage());
        }
        return true;
    }

    public void handle(KeyStoreEvent event) {
        // Builds and dispatches a fresh key store event for the server, then copies its
        // certificate and public key maps into the incoming event.
        KeyStoreEvent keyStoreEvent = new KeyStoreEvent(server).dispatch();
        event.setMaps(keyStoreEvent.getCertificates(), keyStoreEvent.getPublicKeys());
    }

    /**
     * Key files under the root are tried before aliases, so the key store is consulted only when
     * no file matches. If neither matches, it throws with the message at index 1.
     */
    private void verifyPublicKey(PublicKey publicKey, String[] bindedKeys, UserRoot root) throws Exception {
        if(keyFileMatches(publicKey, root)) {
            return;
        }
        if(keyMatchesAlias(publicKey, bindedKeys)) {
            return;
        }
        throw new Exception(strings[1]);
    }

    /**
     * Each entry listed in the key directory is read by its full name, which is the index 2 prefix
     * plus the entry name. A file no format can read yields null, which never equals the offered
     * key, so that file is skipped.
     */
    private boolean keyFileMatches(PublicKey publicKey, UserRoot root) throws Exception {
        if (root.getFile(keyDirectory).exists()) {
            FileInfo[] fileInfos = root.listFiles(keyDirectory);
            for (FileInfo fileInfo : fileInfos) {
                String filename = strings[2] + fileInfo.getName();
                PublicKey keyFromFile = readPublicKey(root.getFile(filename));
                if (publicKey.equals(keyFromFile)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries the PEM, raw, SSH RSA and SSH DSA readers in that order and returns the first key read
     * without an exception, or null if all four fail.
     */
    private PublicKey readPublicKey(VfsFile keyFile) {
        CryptoException pk = new CryptoException(keyFile);
        for (DataSourceFile keyFileType : CollectionTools.list(new DataSourceFile[]{JCE.pemPublicKeyFile(pk),
                JCE.rawPublicKeyFile(pk),
                JCE.sshRSAPublicKeyFile(pk),
                JCE.sshDSAPublicKeyFile(pk)})) {
            try {
                return (PublicKey) keyFileType.read();
            } catch (Exception e) {
                // not in this format, try the next one
            }
        }
        return null;
    }

    /**
     * A null account gives an error naming the requested account; an existing account must be
     * enabled and not expired.
     */
    private void checkAccountEnabled(Account account, String accountName) throws Exception {
        if(account == null) {
            throw new Exception(String.format(strings[3], accountName));
        }
        if(!account.isEnabled() || account.isExpired()) {
            throw new Exception(strings[4]);
        }
    }

    private Group lookupGroup(Account account) throws RequestException {
        GroupRequest groupRequest = new GroupRequest(account.getGroupName());
        return server.post(groupRequest).getGroup();
    }

    /**
     * A null alias array counts as empty and yields false. Each alias is resolved in a freshly
     * dispatched key store snapshot and compared with equals.
     */
    private boolean keyMatchesAlias(PublicKey pubKey, String[] sshAliases) {
        KeyStoreEvent keyStoreEvent = new KeyStoreEvent(server).dispatch();
        sshAliases = sshAliases != null ? sshAliases : new String[0];

        for (String sshAlias : sshAliases) {
            PublicKey foundKey = keyStoreEvent.findPublicKey(sshAlias);
            if (pubKey.equals(foundKey)) {
                return true;
            }
        }
        return false;
    }

    private void logException(Exception e) {
        // Logs only when FINE is enabled, with the message at index 5 and the exception's stack
        // trace.
        if(logger.isLoggable(Level.FINE)) {
           logger.log(Level.FINE, strings[5], e);
        }
    }

    /**
     * Changes only a one-character input, XORing it with a fixed character; input of any other
     * length is returned unchanged.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '6');
            return chars;
        }
        return chars;
    }

    /**
     * XORs each character in place with the key character at position i mod 5, so position 7 uses
     * key index 2. It then interns the result so equal texts share one instance.
     */
    private static String decodeString(char[] s) {
        char[] decoded = s;
        for (int i = 0, n = decoded.length; i < n; i++) {
            int j = i % 5;
            int key = "LC1P6".charAt(j);
            decoded[i] = (char) (decoded[i] ^ key);
        }
        return new String(decoded).intern();
    }
}
