package com.elrorio.util.serialization;

/**
 * An object that both reads and writes one kind of data component from/into an
 * InputStream/OutputStream.
 */
public interface DataCodec<T> extends DataWriter<T>, DataReader<T> {}
