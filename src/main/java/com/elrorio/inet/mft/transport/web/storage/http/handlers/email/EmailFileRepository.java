/*
 * Keeps email descriptors in a map keyed by id, loaded from a DataFile on construction and written
 * back as an array by store. add and remove change only the map, so callers must call store to
 * persist those changes. get first removes every expired descriptor and stores the result when
 * anything was dropped, logging instead of throwing if that write fails. Descriptors read from the
 * file that are of the older handlers package's type are converted to this package's type during
 * loading.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmailFileRepository {

    private final DataFile<EmailFileDescriptor[]> repository;
    private final Map<String, EmailFileDescriptor> cache;
    private final Logger logger;

    private static final String[] strings = new String[] {
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    public EmailFileRepository(DataFile<EmailFileDescriptor[]> repository) throws IOException {
        Assert.notNull(repository);
        this.repository = repository;
        cache = load();
        logger = Logger.getLogger(strings[0]);
    }

    public void add(EmailFileDescriptor descriptor) {
        // A descriptor with an id already present replaces the earlier one.
        cache.put(descriptor.getId(), descriptor);
    }

    public void remove(EmailFileDescriptor descriptor) {
        cache.remove(descriptor.getId());
    }

    public EmailFileDescriptor get(String id) {
        // Expired entries are purged first, so get returns null for both unknown and expired ids.
        clearExpired();
        return cache.get(id);
    }

    public Iterable<EmailFileDescriptor> descriptors() {
        // This is a read-only view backed by the map, so it reflects later add, remove and purge
        // calls.
        return Collections.unmodifiableCollection(cache.values());
    }

    public void store() throws IOException {
        Collection<EmailFileDescriptor> descriptors = cache.values();
        // Writes whatever the map holds now; no expiry sweep happens here, so expired descriptors
        // can still be written.
        repository.write(descriptors.toArray(new EmailFileDescriptor[descriptors.size()]));
    }

    private void clearExpired() {
        // A single timestamp taken before the loop is used for every comparison. A descriptor
        // expires only when that time is strictly after its date.
        Date now = new Date();
        boolean changed = false;

        synchronized (cache) {
            for (Iterator<EmailFileDescriptor> iterator = cache.values().iterator(); iterator.hasNext(); ) {
                EmailFileDescriptor descriptor = iterator.next();
                if (now.after(descriptor.getExpirationDate())) {
                    iterator.remove();
                    changed = true;
                }
            }

            // The file is rewritten only when something was removed, so lookups that purge nothing
            // cost no write.
            if (changed) {
                try {
                    store();
                } catch (IOException e) {
                    logger.log(Level.WARNING, strings[1], e);
                }
            }
        }
    }

    private Map<String, EmailFileDescriptor> load() throws IOException {
        Map<String, EmailFileDescriptor> cache = new HashMap<String, EmailFileDescriptor>();
        // When the DataFile does not allow reading, the repository starts empty.
        if (repository.readAllowed()) {
            EmailFileDescriptor[] descriptors = repository.read();
            for (EmailFileDescriptor descriptor : descriptors) {
                descriptor = convert(descriptor);
                cache.put(descriptor.getId(), descriptor);
            }
        }
        return cache;
    }

    // turns descriptors of the older handlers package into ones of this package
    private EmailFileDescriptor convert(Object o) {
        if (o instanceof com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor) {
            com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor oldDescriptor =
                (com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor) o;

            // Every field is copied through the unvalidated constructor, so stored values carry
            // over as they are, including nulls.
            return new EmailFileDescriptor(
                oldDescriptor.getId(),
                oldDescriptor.getScheme(),
                oldDescriptor.getLogin(),
                oldDescriptor.getPassword(),
                oldDescriptor.getPath(),
                oldDescriptor.getRecipient(),
                oldDescriptor.getExpirationDate(),
                oldDescriptor.getSize()
            );
        } else {
            return (EmailFileDescriptor) o;
        }
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();;
        if (chars.length == 1) {
            chars[0] ^= 122;
        }
        return chars;
    }

    // XOR-decodes a string literal with a five-byte key
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (i % 5 > 0) ? (i % 5 > 1) ? (i % 5 > 2) ? (i % 5 > 3) ? 122 : 43 : 30 : 18 : 51;
        }
        return new String(chars).intern();
    }
}
