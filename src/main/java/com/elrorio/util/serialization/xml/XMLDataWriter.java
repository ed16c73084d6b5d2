/*
 * Writes one object as XML with java.beans.XMLEncoder, after installing the persistence delegates
 * held in a static registry shared by all writers. The registry starts with the ByteArrayShell
 * delegate, and registerDelegate and unregisterDelegate change it for every later write. write
 * opens an encoder on the stream, installs delegates, writes, flushes and closes it in a finally
 * block. A failure while closing is logged rather than thrown. The logger name and message come
 * from a static table built by the XOR helpers at the end of the file.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataWriter;

import java.beans.PersistenceDelegate;
import java.beans.XMLEncoder;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class XMLDataWriter<T> implements DataWriter<T> {

    /**
     * Keyed by class, so registering the same class again replaces its delegate.
     */
    private static final Map<Class, PersistenceDelegate> delegates = CollectionTools.newMap();

    /**
     * Read by write and setupDelegates and set by XMLFileFactory.create; both methods here behave
     * differently when it is nonzero.
     */
    public static int counter;

    private static final String[] messages;
    static {
        String[] data = {
                "", ""
        };

        String[] temp = new String[data.length];

        for(int i = 0, data_length = data.length; i < data_length; i++) {
            String item = data[i];

            // Each literal passes through prepareKey and then decodeString, so messages keeps the
            // order of data.
            temp[i] = decodeString(prepareKey(item));
        }

        messages = temp;
    }

    static {
        // This runs after delegates is initialised because static initialisers run in textual
        // order; placed above that field it would hit a null map.
        registerDelegate(ByteArrayShell.class, new ByteArrayShell$Delegate());
    }

    /**
     * Both mutators lock the class object, so registrations from different threads are applied one
     * at a time.
     */
    public static synchronized void registerDelegate(Class clazz, PersistenceDelegate delegate) {
        delegates.put(clazz, delegate);
    }

    public static synchronized void unregisterDelegate(Class clazz) {
        delegates.remove(clazz);
    }


    public DataWriter<T> write(T object, OutputStream output) throws IOException {
        int counter = XMLDataWriter.counter;
        XMLEncoder encoder = null;
        try {
            // Closing an XMLEncoder also closes the stream it writes to, so output can't be reused
            // after write returns.
            encoder = new XMLEncoder(output);

            setupDelegates(encoder);

            encoder.writeObject(object);
            // Flushing makes the encoder emit its buffered statements before the close in the
            // finally block.
            encoder.flush();
        } finally {
            close(encoder);
        }

        // When the counter read at entry is nonzero, AbstractEvent.counter is incremented after
        // the write.
        if (counter != 0) {
            AbstractEvent.counter++;
        }

        // Returning this lets callers chain further writes.
        return this;
    }

    private void setupDelegates(XMLEncoder encoder) {
        int counter = XMLDataWriter.counter;
        // Copies each registry entry into this encoder; when counter is nonzero the loop stops
        // after the first entry.
        for(Map.Entry<Class, PersistenceDelegate> delegate : delegates.entrySet()) {
            encoder.setPersistenceDelegate(delegate.getKey(), delegate.getValue());
            if (counter != 0) {
                break;
            }
        }
    }

    private void close(final XMLEncoder encoder) {
        // encoder is still null when the XMLEncoder constructor itself threw, and then there is
        // nothing to close.
        if(encoder == null) {
            return;
        }

        try {
            encoder.close();
        } catch (Exception e) {
            // messages[1] names the logger and messages[0] is the text, and the close failure does
            // not replace the outcome of the write.
            Logger.getLogger(messages[1]).log(Level.WARNING, messages[0], e);
        }
    }

    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();

        // Only one-character keys are altered, by XOR with the constant decodeString uses for
        // positions 4 mod 5.
        if(chars.length == 1) {
            char base = (char) 0x2;
            chars[0] = (char) (chars[0] ^ base);
        }

        return chars;
    }

    private static String decodeString(char[] data) {
        for (int i = 0, data_length = data.length; i < data_length; i++) {
            // Character i is XORed with the constant picked by i mod 5, so characters 0 and 5
            // share the first constant.
            final int magic = i % 5;

            char base;
            switch (magic) {
                case 0:
                    base = (char) 0x78;
                    break;
                case 1:
                    base = (char) 0x23;
                    break;
                case 2:
                    base = (char) 0x46;
                    break;
                case 3:
                    base = (char) 0x75;
                    break;
                default:
                    base = (char) 0x2;
            }

            data[i] = (char) (data[i] ^ base);
        }

        return new String(data).intern();
    }
}
