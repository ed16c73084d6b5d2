/*
 * Read packet of type 5 carrying a file handle, a byte offset and a length. readFrom parses the
 * id, handle, offset and length in the order writeTo emits them after the base header, and accept
 * double-dispatches to RequestVisitor.visit(ReadRequest). The fields are final once built.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReadRequest extends BaseResponse implements Versioned {

   public static final int PACKET_TYPE = 5;

   //--------------------------------------------------------------------------

   public static BaseResponse readFrom(InputStream in, String serviceName) throws IOException {
      // The order here must match writeTo: handle, then offset, then length.
      long id = LongCodec.readId(in);
      byte[] handle = ByteArrayCodec.read(in);
      long offset = BigValue.readLongValue(in);
      int len = LongCodec.readInt(in);

      return new ReadRequest(id, handle, offset, len);
   }

   public ReadRequest(long id, byte[] handle, long offset, int len) {
      this(handle, offset, len);
      // The id is set after the three-argument constructor, which leaves it unset for locally
      // created requests.
      setRequestId(id);
   }

   public ReadRequest(byte[] handle, long offset, int len) {
      super(PACKET_TYPE);
      // A null handle is rejected here; the array is stored as given, so later changes by the
      // caller show through getHandle().
      Assert.notNull(handle);
      this.handle = handle;
      this.offset = offset;
      this.length = len;
   }

   //--------------------------------------------------------------------------

   public byte[] getHandle() {
      return handle;
   }

   public long getOffset() {
      return offset;
   }

   public int getLen() {
      return length;
   }

   //--------------------------------------------------------------------------

   @Override
   public void writeTo(OutputStream out, String serviceName) throws IOException {
      super.writeTo(out, serviceName);
      ByteArrayCodec.write(handle, out);
      BigValue.writeLongValue(offset, out);
      LongCodec.writeUInt32(length, out);
   }

   //--------------------------------------------------------------------------

   public BaseResponse accept(RequestVisitor visitor) throws IOException {
      Assert.notNull(visitor);
      // this has static type ReadRequest, so the visit(ReadRequest) overload is chosen over
      // visit(Versioned).
      return visitor.visit(this);
   }

   //--------------------------------------------------------------------------

   @Override
   public String toString() {
      boolean flag = (ArchiveFile.flagSet);

      StringBuffer buffer = new StringBuffer();
      buffer.append(strings[2]);
      buffer.append(strings[3]);

      // Bytes are printed as signed decimals separated by spaces, e.g. handle {1, 2, -1} gives "1
      // 2 -1"; when ArchiveFile.flagSet is true only the first byte is printed.
      for (int i = 0; i < handle.length; ++i) {
         buffer.append(handle[i]);
         if (i < handle.length - 1)
            buffer.append(' ');

         if (flag)
            break;
      }

      buffer.append(strings[1]).append(offset);
      buffer.append(strings[0]).append(length);

      return buffer.toString();
   }

   //--------------------------------------------------------------------------

   private final byte[] handle;
   private final long offset;
   private final int length;

   private static final String[] strings;

   static {
      strings = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
   }

   private static char[] toChars(String s) {
      char[] temp = s.toCharArray();
      if (temp.length == 1) temp[0] ^= 'o';
      return temp;
   }

   /**
    * XORs each char with a five-entry key cycled by i % 5 and interns the result.
    */
   private static String decode(char[] temp) {
      for (int i = 0, l = temp.length; i < l; ++i) {
         temp[i] ^= (char)((i % 5) == 0 ? '\u0013' : (i % 5) == 1 ? '6' : (i % 5) == 2 ? '(' : (i % 5) == 3 ? '3' : 'o');
      }

      return (new String(temp)).intern();
   }
   
}
