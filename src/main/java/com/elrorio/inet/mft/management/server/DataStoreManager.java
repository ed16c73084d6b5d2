/*
 * Keeps one DataStoreFile per domain, keyed by domain name, in a single directory where each file
 * is named filePrefix + name + fileSuffix. The constructor makes sure the directory exists, loads
 * the files already in it, and binds to ServiceEvent. Each ServiceEvent then binds this manager to
 * that domain's item, record and remove events. Items are appended to the domain's file, which is
 * created on first use. Record requests read the file and reset it, and remove requests delete it.
 * The synchronized handlers share the stores map.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.ConnectionEventHandler;
import com.elrorio.inet.mft.DataRemoveEvent;
import com.elrorio.inet.mft.ItemEvent2;
import com.elrorio.inet.mft.RecordEvent;
import com.elrorio.inet.mft.RemoveHandler;
import com.elrorio.inet.mft.SyncEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataStoreManager
    implements ManagedTemplate, SyncEventHandler, ConnectionEventHandler, RemoveHandler
{

    /**
     * The prefix and suffix both name new files and strip names back to domain names in
     * loadExisting, so they must stay consistent.
     */
    public static final String filePrefix = decryptString(toXorChars(""));
    public static final String fileSuffix = decryptString(toXorChars(""));
    private final File directory;
    /**
     * When false, domains are not bound to ItemEvent2, so no items are written, although files
     * loaded at startup can still be read and removed.
     */
    private final boolean persistent;
    private final Map stores;
    private final Logger logger;
    public static int instanceCount = 0;
    /**
     * Indexes in use: 0 is the item-write warning, 1 and 3 are the directory assertions, 2 is the
     * startup log line, 4 is the logger name, and 5 is the load warning.
     */
    private static final String encodedStrings[] = {
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))
    };

    public DataStoreManager(CommonEventContext commoneventcontext, String s, boolean flag)
    {
        int i = instanceCount;
        directory = new File(s);
        // The path must be a directory or must not exist yet; an existing regular file fails this
        // assertion.
        Assert.isTrue(directory.isDirectory() || !directory.exists(), encodedStrings[1]);
        if(!directory.exists())
        {
            // mkdirs also creates missing parent directories; if it returns false, construction
            // fails.
            Assert.isTrue(directory.mkdirs(), encodedStrings[3]);
        }
        persistent = flag;
        stores = new HashMap();
        logger = Logger.getLogger(encodedStrings[4]);
        // Existing stores are loaded before binding to ServiceEvent, so the map is filled before
        // any domain can send events.
        loadExisting();
        logger.log(Level.INFO, encodedStrings[2]);
        commoneventcontext.bind(ServiceEvent.class, this);
        if(AbstractEvent.dispatchDepth != 0)
        {
            instanceCount = ++i;
        }
    }

    public void handle(ServiceEvent serviceevent)
    {
        Domain domain = serviceevent.getDescriptor();
        if(persistent)
        {
            // Only persistent managers receive items; record and remove events are bound in both
            // modes.
            domain.bind(ItemEvent2.class, this);
        }
        domain.bind(RecordEvent.class, this);
        domain.bind(DataRemoveEvent.class, this);
    }

    public synchronized void handle(ItemEvent2 itemevent2)
    {
        String s = ((Domain)itemevent2.getContext()).getName();
        DataStoreFile store = (DataStoreFile)stores.get(s);
        try
        {
            if(store == null)
            {
                // The store is created and put into the map before the first add, so it stays
                // mapped even if that add fails.
                store = new DataStoreFile(new File(directory, (new StringBuilder()).append(filePrefix).append(s).append(fileSuffix).toString()));
                stores.put(s, store);
            }
            store.add(itemevent2.getItem());
            // The event is marked handled only after a successful add; on any failure it is logged
            // and left unhandled.
            itemevent2.setHandled();
        }
        catch(Throwable throwable)
        {
            logger.log(Level.WARNING, encodedStrings[0], throwable);
        }
    }

    public synchronized void handle(RecordEvent recordevent)
    {
        Domain domain = (Domain)recordevent.getContext();
        DataStoreFile store = (DataStoreFile)stores.get(domain.getName());
        // A domain with no store gets no record set on its event.
        if(store != null)
        {
            recordevent.setRecord(store.read());
            // read and reset run under the manager lock, so no item can be added to this store
            // between them.
            store.reset();
        }
    }

    public synchronized void removeData(DataRemoveEvent dataremoveevent)
    {
        Domain domain = (Domain)dataremoveevent.getContext();
        // The entry leaves the map before deletion, so a failed delete still drops it from the map
        // and reports the exception on the event.
        DataStoreFile store = (DataStoreFile)stores.remove(domain.getName());
        if(store == null)
        {
            // A domain with no store is treated as a successful removal.
            dataremoveevent.setHandled();
            return;
        }
        try
        {
            store.delete();
            dataremoveevent.setHandled();
        }
        catch(Exception exception)
        {
            dataremoveevent.setError(exception);
        }
    }

    private void loadExisting()
    {
        int i = instanceCount;
        // Only names accepted by PrefixSuffixFilenameFilter are loaded.
        String as[] = directory.list(new PrefixSuffixFilenameFilter());
        int j = 0;
        do
        {
            if(j >= as.length)
            {
                break;
            }
            String s = as[j];
            // Strips the prefix and suffix to recover the domain name; for example, with a 3-char
            // prefix and a 4-char suffix, a 12-char file name yields chars 3 to 7, a 5-char name.
            loadEntry(s.substring(filePrefix.length(), s.length() - fileSuffix.length()), s);
            j++;
        } while(i == 0);
    }

    private void loadEntry(String s, String s1)
    {
        try
        {
            // A file that fails to load is logged and skipped rather than aborting construction.
            stores.put(s, new DataStoreFile(new File(directory, s1)));
        }
        catch(Throwable throwable)
        {
            logger.log(Level.WARNING, encodedStrings[5], throwable);
        }
    }

    private static char[] toXorChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
        {
            // Only a one-char input is XORed with a fixed constant; other lengths are returned
            // unchanged.
            ac[0] ^= '9';
        }
        return ac;
    }

    /**
     * XOR-decodes an obfuscated string with a five-value key.
     */
    private static String decryptString(char ac[])
    {
        // Each char is XORed in place with one of five keys picked by index mod 5, and the result
        // is interned.
        for(int j = 0; j < ac.length; j++)
        {
            int key;
            switch(j % 5)
            {
            case 0:
                key = 127;
                break;
            case 1:
                key = 110;
                break;
            case 2:
                key = 88;
                break;
            case 3:
                key = 63;
                break;
            default:
                key = 57;
                break;
            }
            ac[j] ^= key;
        }
        return (new String(ac)).intern();
    }

}
