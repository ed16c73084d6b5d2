/*
 * Converts character text between a caller's byte stream and one in a configured encoding,
 * optionally deflate-compressed, and reports the outcome to a TransferListener. encode reads raw
 * input and writes through a buffered, optionally deflating, encoded writer; decode inflates the
 * input when compression is on and writes plain output. Both choose between a straight
 * TransferCopier and a DelimitedStreamCopier by comparing mode with strings[2], then report to the
 * listener in a finally block. All settings are final fields fixed by the constructor.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.TransferListener;
import com.elrorio.inet.command.TransferCodec;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class CompressedTextTransfer implements TransferCodec {
   //--------------------------------------------------------------------------

   private static final int DEFAULT_BUFFER_SIZE = 8092;
   private static final int DEFAULT_CHUNK_SIZE = 1024;

   //--------------------------------------------------------------------------

   private static final String defaultCharset;
   private static final String[] strings;

   static {
      defaultCharset = decode(toChars(""));
      strings = new String[]{decode(toChars("")), 
                             decode(toChars("")), 
                             decode(toChars("")),
                             decode(toChars(""))};
   }
      
   //--------------------------------------------------------------------------

   private final int bufferSize;
   private final int chunkSize;
   private final String mode;
   private final String encoding;

   private final boolean compress;

   //--------------------------------------------------------------------------


   public CompressedTextTransfer(String enc, String LineMode, int bufSize, boolean compr, int chunkSize) {
      Assert.isValidString(enc);
      this.encoding = enc;

      Assert.isValidString(LineMode);
      this.mode = LineMode;

      // A positive size is required because BufferedInputStream and BufferedOutputStream reject
      // sizes of zero or less with IllegalArgumentException.
      Assert.greater(bufSize, 0L, strings[0]);
      bufferSize = bufSize;

      this.compress = compr;

      Assert.greater(chunkSize, 0L, strings[1]);
      this.chunkSize = chunkSize;
   }

   public CompressedTextTransfer(boolean compress) {
      // The line mode comes from the system property named by strings[3], so the default depends
      // on the running JVM.
      this(defaultCharset, System.getProperty(strings[3]), DEFAULT_BUFFER_SIZE, compress, DEFAULT_CHUNK_SIZE);
   }

   public CompressedTextTransfer() {
      this(false);
   }

   //--------------------------------------------------------------------------


   public boolean supportsCompression() {
      return true;
   }

   /**
    * The reader uses the platform default charset and the writer uses encoding; result stays 0 if
    * the copier throws, so the listener then gets 0 plus the Throwable.
    */
   public void encode(InputStream in, OutputStream out, TransferListener notifier) {
      Throwable e = null;
      long result = 0;
      try {
         InputStreamReader reader = new InputStreamReader(wrapInput(in, false));

         OutputStream wrappedOut = wrapOutput(out, compress);
         OutputStreamWriter writer = new OutputStreamWriter(wrappedOut, encoding);

         // When mode matches strings[2] no separator change is needed and bytes are copied
         // straight; otherwise mode is passed as the source separator argument and strings[2] as
         // the target, the reverse of decode.
         if (mode.equals(strings[2]))
            result = new TransferCopier(this, reader, writer, notifier, chunkSize).transfer();
         else
            result = new DelimitedStreamCopier(this, reader, writer, notifier, mode, strings[2], chunkSize).copy();

         // Runs only after a successful copy; without it a deflated stream would lack its trailer
         // and buffered bytes would stay unwritten.
         finishOutput(wrappedOut);
      } catch (Throwable t) {
         e = t;
      } finally {
         // Only the input is closed here; the caller's output stream stays open for further use.
         IOTools.close(in);
         // Called exactly once per call, success or failure; e is null when the copy finished
         // normally.
         notifier.transferCompleted(this, result, e);
      }
   }


   public void decode(InputStream in, OutputStream out, TransferListener notifier) {
      Throwable e = null;
      long result = 0;
      try {
         // Compressed input is inflated before decoding with encoding, mirroring the deflate step
         // in encode.
         InputStreamReader reader = new InputStreamReader(wrapInput(in, compress), encoding);

         OutputStream wrappedOut = wrapOutput(out, false);
         OutputStreamWriter writer = new OutputStreamWriter(wrappedOut);

         if (mode.equals(strings[2]))
            result = new TransferCopier(this, reader, writer, notifier, chunkSize).transfer();
         else
            result = new DelimitedStreamCopier(this, reader, writer, notifier, strings[2], mode, chunkSize).copy();
      } catch (Throwable t) {
         e = t;
      } finally {
         // decode closes the output but not the input, the opposite of encode.
         IOTools.close(out);
         notifier.transferCompleted(this, result, e);
      }
   }

   //--------------------------------------------------------------------------


   private InputStream wrapInput(InputStream in, boolean compress) {
      InputStream wrappedIn = new BufferedInputStream(in, bufferSize);
      return compress? new InflaterInputStream(wrappedIn): wrappedIn;
   }

   private OutputStream wrapOutput(OutputStream out, boolean compress) {
      OutputStream wrappedOut = new BufferedOutputStream(out, bufferSize);
      return compress? new DeflaterOutputStream(wrappedOut): wrappedOut;
   }

   private void finishOutput(OutputStream wrappedOut) throws IOException {
      // finish() writes the remaining deflate data and trailer without closing the underlying
      // stream; flush then pushes the buffered bytes through to out.
      if (wrappedOut instanceof DeflaterOutputStream)
         ((DeflaterOutputStream)wrappedOut).finish();
      wrappedOut.flush();
   }

   private static char[] toChars(String s) {
      char[] temp = s.toCharArray();
      if (temp.length == 1) temp[0] ^= '&';
      return temp;
   }

   /**
    * XORs each char with a five-entry key chosen by i % 5 ('x', 'e', 's', 8, '&'), then interns
    * the result so equal strings share one instance.
    */
   private static String decode(char[] temp) {
      for (int i = 0, l = temp.length; i < l; ++i) {
         temp[i] ^= (char)((i % 5) == 0 ? 'x' : (i % 5) == 1 ? 'e' : (i % 5) == 2 ? 's' : (i % 5) == 3 ? 8 : '&');
      }

      return (new String(temp)).intern();
   }

}
