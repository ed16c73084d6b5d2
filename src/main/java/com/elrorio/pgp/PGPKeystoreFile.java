/*
 * Binds a DataSource to a codec so a whole PgpKeystore is stored and loaded as one unit, with
 * PGPKeystoreCodec as the default format. write and read each open a fresh stream from the source,
 * hand it to the codec, and close it in a finally block even when encoding or decoding fails. Read
 * and write permission checks come straight from the source.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataCodec;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PGPKeystoreFile implements DataFile<PgpKeystore> {

  private final DataSource source;
  private final DataCodec<PgpKeystore> codec;

  public PGPKeystoreFile(DataSource source, DataCodec<PgpKeystore> codec) {
    // Both collaborators are checked up front so a null source or codec fails at construction
    // rather than on the first write or read.
    Assert.notNull(source);
    this.source = source;
    Assert.notNull(codec);
    this.codec = codec;
  }

  public PGPKeystoreFile(DataSource source) {
    this(source, new PGPKeystoreCodec());
  }

  public boolean writeAllowed() {
    return source.writeAllowed();
  }

  public boolean readAllowed() {
    return source.readAllowed();
  }

  public void write(PgpKeystore pgpKeystore) throws IOException {
    int guard = PgpKeystore.guardCounter;
    OutputStream outputStream = source.getOutputStream();
    try {
      codec.write(pgpKeystore, outputStream);
    } finally {
      // Closing in finally releases the stream even when the codec throws partway through, which
      // can leave the source holding a partial keystore.
      IOTools.close(outputStream);
    }
    if (AbstractEvent.dispatchDepth != 0) {
      guard++;
      PgpKeystore.guardCounter = guard;
    }
  }

  public PgpKeystore read() throws IOException {
    InputStream inputStream = source.getInputStream();
    try {
      // The codec sees the stream exactly as the source opens it; the stream is closed after
      // decoding whether or not the codec throws.
      return codec.read(inputStream);
    } finally {
      IOTools.close(inputStream);
    }
  }

}
