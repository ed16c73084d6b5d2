/*
 * Creates data files that store T as XML. Each file joins a source from the given
 * DataSourceFactory with a codec made of a fresh XMLDataReader and XMLDataWriter. Any failure
 * while building it is rethrown as DataFileFactory.CreationException. After a successful build, a
 * nonzero AbstractEvent.counter makes create set XMLDataWriter.counter to one more than the value
 * it read at entry.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.ComponentCodec;
import com.elrorio.util.serialization.ComponentFile;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.DataSourceFactory;

public class XMLFileFactory<T> implements DataFileFactory<T, String> {

    private final DataSourceFactory<String> sourceFactory;

    public XMLFileFactory(DataSourceFactory<String> sourceFactory) {
        Assert.notNull(sourceFactory);

        this.sourceFactory = sourceFactory;
    }

    public DataFile<T> create(String key) throws DataFileFactory.CreationException {
        int counter = XMLDataWriter.counter;
        ComponentFile<T> file;
        try {
            // The key goes to the source factory unchanged, and each call gets its own reader,
            // writer and codec.
            file = new ComponentFile<T>(sourceFactory.create(key), new ComponentCodec<T>(new XMLDataReader<T>(), new XMLDataWriter<T>()));
        } catch (Exception e) {
            throw new DataFileFactory.CreationException(e);
        }

        if (AbstractEvent.counter != 0) {
            counter++;
            XMLDataWriter.counter = counter;
        }

        return file;
    }
}
