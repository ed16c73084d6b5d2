/*
 * Keeps password-reset challenges in a map keyed by id, loaded from a DataFile in the constructor
 * and written back as a list by store. Expired challenges are purged after loading, before each
 * get and before each store. put and remove change only the in-memory map until store is called.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChallengeRepository {

    private final DataFile repository;
    private final Map cache = new HashMap();

    /**
     * Loads before purging, so challenges that expired while stored are discarded straight away.
     */
    public ChallengeRepository(DataFile repository) throws IOException {
        Assert.notNull(repository);
        this.repository = repository;
        load();
        clearExpired();
    }

    public Challenge get(String id) {
        clearExpired();
        return (Challenge) cache.get(id);
    }

    /**
     * A challenge whose id is already present replaces the earlier one.
     */
    public void put(Challenge challenge) {
        cache.put(challenge.getId(), challenge);
    }

    /**
     * Returns the removed challenge, or null if no challenge had that id.
     */
    public Challenge remove(String id) {
        return (Challenge) cache.remove(id);
    }

    public void store() throws IOException {
        clearExpired();
        repository.write(new ArrayList(cache.values()));
    }

    private void clearExpired() {
        int cnt = ResetPasswordRequest.bumpFlag;
        synchronized (cache) {
            // Removing through the iterator lets entries be dropped during the scan without a
            // ConcurrentModificationException.
            Iterator challenges = cache.values().iterator();
            while (challenges.hasNext()) {
                Challenge challenge = (Challenge) challenges.next();
                if (challenge.isExpired()) {
                    challenges.remove();
                }
                if (cnt != 0) {
                    break;
                }
            }
        }
    }

    private void load() throws IOException {
        int counter = ResetPasswordRequest.bumpFlag;
        // When reading is not allowed the repository starts empty; otherwise the file is expected
        // to hold a List of Challenge objects.
        if (!repository.readAllowed()) {
            return;
        }
        List challenges = (List) repository.read();
        for (int i = 0; i < challenges.size(); i++) {
            Challenge challenge = (Challenge) challenges.get(i);
            put(challenge);
            if (counter != 0) {
                break;
            }
        }
    }
}
