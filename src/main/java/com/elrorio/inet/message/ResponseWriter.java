/*
 * Writes each response as one frame: a four-byte big-endian length followed by the body the
 * response serializes. Frames are built in a reusable buffer and sent with a single write and
 * flush. write, close and isClosed share the object's lock, so frames from different threads never
 * interleave on the stream.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.LongCodec;
import com.elrorio.inet.encoding.EncodingContext;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ResponseWriter {
 private final OutputStream stream;
 private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
 private final EncodingContext context = new EncodingContext();
 private volatile boolean closed = false;
 private static final String closedMessage = decode(toChars(""));
 
 public ResponseWriter(OutputStream stream) {
  Assert.notNull(stream);
  this.stream = stream;
 }
 
 public synchronized void close() {
  if(isClosed()) return;
  closed = true;
  try {
   stream.close();
  } catch(IOException ignore) {
  }
 }
 
 public synchronized boolean isClosed() {
  return closed;
 }
 
 public synchronized void write(BaseResponse response,String charset) throws InetException {
  checkOpen();
  // Each response is prepared with a new context created from the shared EncodingContext before
  // anything is buffered.
  response.prepare(context.create());
  try {
   // Placeholder for the length prefix, filled in once the body is written.
   LongCodec.write(0,buffer);
   response.writeTo(buffer,charset);
   byte[] b = buffer.toByteArray();
   // The length excludes the four prefix bytes: a 10-byte body gives a 14-byte buffer, l = 10, and
   // the prefix bytes 0, 0, 0, 10.
   int l = b.length - 4;
   b[0] = (byte)((l >> 24) & 255);
   b[1] = (byte)((l >> 16) & 255);
   b[2] = (byte)((l >> 8) & 255);
   b[3] = (byte)(l & 255);
   stream.write(b);
   stream.flush();
  } catch(IOException e) {
   throw new InetException(e.getMessage(),e);
  } finally {
   // The reset runs on failure too, so bytes from a failed write cannot carry over into the next
   // frame.
   buffer.reset();
  }
 }
 
 private void checkOpen() {
  if(isClosed())
   throw new IllegalStateException(closedMessage);
 }

 // Decodes the obfuscated string constants.
 private static char[] toChars(String s) {
  char[] chars = s.toCharArray();
  if(chars.length == 1) chars[0] ^= 0x30;
  return chars;
 }

 private static String decode(char[] chars) {
  for(int i = 0; i < chars.length; i++) {
   int key;
   switch(i % 5) {
    case 0: key = 7; break;
    case 1: key = 102; break;
    case 2: key = 49; break;
    case 3: key = 126; break;
    default: key = 48; break;
   }
   chars[i] = (char)(chars[i] ^ key);
  }
  return new String(chars).intern();
 }
 }
