/*
 * Keeps one Configuration per EventContext in memory and mirrors each one to a service file named
 * after the context. restore loads the stored file, or falls back to the supplied configuration,
 * and caches the result. add writes the file before caching, so the cache holds only
 * configurations that were written. A failed write puts the file back to the cached value, or
 * deletes it when there is none. Every public method is synchronized on the instance, so the map
 * and file updates happen one caller at a time.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.ServiceFileFactory;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Configurations {

    private final String type;
    private final ServiceFileFactory fileFactory;
    /**
     * Keyed by the EventContext object, while files are keyed by context.getName(); two contexts
     * with the same name would share one file.
     */
    private final Map<EventContext, Configuration> configurations;
    private final Logger logger;

    public Configurations(String serviceName, ServiceFileFactory theFactory) {
        Assert.notNull(serviceName);
        type = serviceName;
        Assert.notNull(theFactory);
        fileFactory = theFactory;
        configurations = CollectionTools.newMap();
        logger = Logger.getLogger(strings[3]);
    }

    /**
     * A readable stored file takes priority over the passed configuration. Only a non-null result
     * is cached, so a null fallback leaves any earlier entry in place.
     */
    public synchronized Configuration restore(EventContext context, Configuration configuration) throws Exception {
        DataFile stored = fileFactory.create(context.getName());
        Configuration currentConfiguration;
        if (stored.readAllowed()) {
            currentConfiguration = (Configuration) stored.read();
        } else {
            logger.log(Level.INFO, type + strings[2]);
            currentConfiguration = configuration;
        }
        if (currentConfiguration != null)
            configurations.put(context, currentConfiguration);
        return currentConfiguration;
    }

    public synchronized Configuration get(EventContext context, Configuration defaultConfiguration) {
        // containsKey is checked, not null, so a null stored by add is returned instead of the
        // default.
        Configuration configuration = configurations.containsKey(context) ? configurations.get(context) : defaultConfiguration;
        return configuration;
    }

    /**
     * The cache is updated only after write returns, so a failed write leaves the previous
     * in-memory configuration, which safeStore then writes back.
     */
    public synchronized void add(EventContext context, Configuration configuration) throws Exception {
        try {
            fileFactory.create(context.getName()).write(configuration);
            configurations.put(context, configuration);
        } catch (com.elrorio.util.serialization.ServiceFileFactory.CreationException creationError) {
            throw creationError;
        } catch (Exception writeError) {
            safeStore(context);
            throw writeError;
        }
    }

    public synchronized void remove(EventContext context) {
        configurations.remove(context);
        fileFactory.deleteServiceFile(context.getName());
    }

    /**
     * Restores the on-disk state to the cached value after a failed write. With no cached value
     * the file is deleted, so no partial new configuration remains. A second failure here is only
     * logged, so the caller sees the original write error.
     */
    private void safeStore(EventContext context) {
        Configuration configuration = configurations.get(context);
        if (configuration == null) {
            fileFactory.deleteServiceFile(context.getName());
            return;
        }
        try {
            fileFactory.create(context.getName()).write(configuration);
        } catch (Exception writeError) {
            logger.log(Level.WARNING, strings[0] + type + strings[1], writeError);
        }
    }

    private static char[] decrypt(String theString) {
        char[] data = theString.toCharArray();
        if (data.length == 1)
            data[0] = (char) (data[0] ^ 116);
        return data;
    }

    // Removes the XOR mask from the string constants.
    private static String decrypt(char[] theChars) {
        int len = theChars.length;
        char[] data = theChars;
        for (int i = 0; i < len; i++)
            switch (i % 5) {
                case 0:
                    data[i] = (char) (data[i] ^ 0x11);
                    break;
                case 1:
                    data[i] = (char) (data[i] ^ 0x4d);
                    break;
                case 2:
                    data[i] = (char) (data[i] ^ 0x38);
                    break;
                case 3:
                    data[i] = (char) (data[i] ^ 7);
                    break;
                default:
                    data[i] = (char) (data[i] ^ 0x74);
                    break;
            }
        return new String(data).intern();
    }

    /**
     * Indexed constants: 0 and 1 wrap the service type in the rollback warning, 2 follows the type
     * in the fallback notice, 3 is the logger name.
     */
    private static final String[] strings = {
			decrypt(decrypt("")),
			decrypt(decrypt("")),
			decrypt(decrypt("")),
			decrypt(decrypt("")),
    };
}
