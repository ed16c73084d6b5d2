/*
 * Builds EmailFileDescriptors for files chosen from a user's virtual root, all sharing the
 * account, password, recipient, expiry and secure flag fixed at construction. Paths are resolved
 * to files first. Directories need subdirectory-browsing permission and are expanded into the
 * plain files beneath them through DirListingFilter. Each plain file must allow downloading,
 * survive a FileRequest posted to the event context and meet its secure-connection requirement
 * before it gets a descriptor with a fresh random id. Any failed check throws and aborts the whole
 * call, so no partial list comes back.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.Md5Digest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileRequest;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EmailFileDescriptorFactory {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Account account;
    private final String password;
    private final String recipient;
    private final Date expirationDate;
    /**
     * Selects the descriptor scheme and decides whether files that require a secure connection may
     * be shared at all.
     */
    private final boolean secure;

    private static final String[] strings = new String[] {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    public EmailFileDescriptorFactory(Account account, String password, String recipient, int expirationInDays, boolean secure) {
        Assert.notNull(account);
        this.account = account;
        this.password = password;
        Assert.isValidString(recipient);
        this.recipient = recipient;
        // The expiry is computed once here, so every descriptor from this factory shares one date
        // counted from construction, not from create. For example, 7 means seven calendar days
        // after the factory was built.
        expirationDate = getExpirationDate(expirationInDays);
        this.secure = secure;
    }

    public List<EmailFileDescriptor> create(EventContext context, UserRoot root, String... paths) throws VfsException, PermissionException {
        List<VfsFile> files = new ArrayList<VfsFile>();
        // Every path is resolved before any permission check, so an unresolvable path throws
        // VfsException before any descriptor is built.
        for (String path : paths) {
            files.add(root.getFile(path));
        }

        return create(context, root, files);
    }

    public List<EmailFileDescriptor> create(EventContext context, UserRoot root, List<VfsFile> files) throws PermissionException, VfsException {
        List<EmailFileDescriptor> descriptors = new ArrayList<EmailFileDescriptor>();
        // A null file list yields an empty result instead of an exception.
        if (files == null) {
            return descriptors;
        }

        for (VfsFile file : files) {
            if (file.isDirectory()) {
                checkDirectoryBrowsingPermission(file);
                // listFiles returns only non-directory files, so the recursive call applies the
                // download, FileRequest and security checks to each of them.
                descriptors.addAll(create(context, root, listFiles(root, file)));
                continue;
            }

            checkOperationPermission(file, account, context);
            checkSecurity(file, secure);
            descriptors.add(newDescriptor(file));
        }
        return descriptors;
    }

    private List<VfsFile> listFiles(UserRoot root, VfsFile rootFile) throws VfsException {
        List<VfsFile> files = new ArrayList<VfsFile>();
        // Each subdirectory is listed with a filter built from its own permissions, and its files
        // are flattened into one list. For example, a directory holding b.txt and sub/c.txt yields
        // both files, in the order root.listFiles returns them.
        for (FileInfo fileInfo : root.listFiles(rootFile.getPath(), new DirListingFilter(this, rootFile))) {
            if (VirtualPathUtils.currentDir().equals(fileInfo.getName())) {
                continue;
            }

            // The successor path is resolved again through the user root, so the file returned is
            // the root's own view of that entry.
            VfsFile file = root.getFile(rootFile.createSuccessor(fileInfo.getName()).getPath());

            if (file.isDirectory()) {
                files.addAll(listFiles(root, file));
            } else {
                files.add(file);
            }
        }

        return files;
    }

    private EmailFileDescriptor newDescriptor(VfsFile file) {
        String id = createDescriptorId(account, file);

        EmailFileDescriptor descriptor = new EmailFileDescriptor(id);
        descriptor.setLogin(account.getLogin());
        descriptor.setPassword(password);
        descriptor.setPath(file.getPath());
        descriptor.setSize(file.getLength());
        descriptor.setExpirationDate(expirationDate);
        // One of two fixed scheme strings is picked by the secure flag.
        descriptor.setScheme(secure ? strings[1] : strings[2]);
        descriptor.setRecipient(recipient);
        return descriptor;
    }

    private void checkDirectoryBrowsingPermission(VfsFile file) throws PermissionException {
        // A null file passes without a check.
        if (file != null && !file.getPermissions().isSubdirectoriesBrowsingAllowed()) {
            throw new PermissionException();
        }
    }

    private void checkOperationPermission(VfsFile file, Account account, EventContext context) throws PermissionException {
        // Download permission is checked before the FileRequest is posted. Any exception from
        // posting is wrapped in PermissionException with the original as its cause.
        if (!file.getPermissions().isFileDownloadingAllowed()) {
            throw new PermissionException();
        }

        try {
            context.post(new FileRequest(account, file));
        } catch (Exception e) {
            throw new PermissionException(e);
        }
    }

    private void checkSecurity(VfsFile file, boolean secure) {
        // SecurityException is unchecked, so it escapes create without being declared.
        if (file.requiresSecureConnection() && !secure) {
            throw new SecurityException();
        }
    }

    private String createDescriptorId(Account account, VfsFile file) {
        // random part keeps the id from being guessed from login, path and time
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        // The id hashes the login, path, current millis and a hex string of 16 random bytes, so
        // two calls for the same file in the same millisecond still differ.
        String data = account.getLogin() + file.getPath() + System.currentTimeMillis() + HexFormat.formatData(salt, "");
        // The text is encoded with the charset named by the first strings entry before it goes
        // into Md5Digest.
        byte[] hash = new Md5Digest().transform(StringTools.encode(data, strings[0]));
        return HexFormat.formatData(hash, "");
    }

    private Date getExpirationDate(int expirationInDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.DATE rolls over month and year boundaries. Zero or a negative count gives a
        // date that is already current or past, so links expire immediately.
        calendar.add(Calendar.DATE, expirationInDays);
        return calendar.getTime();
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();;
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    // XOR-decodes a string literal with a five-byte key
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (i % 5 > 0) ? (i % 5 > 1) ? (i % 5 > 2) ? (i % 5 > 3) ? 7 : 49 : 101 : 79 : 16;
        }
        return new String(chars).intern();
    }
}
