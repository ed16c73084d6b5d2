/*
 * Reads length-framed responses from an input stream. Each read pulls one frame through
 * ByteArrayCodec, takes its first unsigned byte as a type key, looks up the registered class and
 * lets BaseResponse parse the rest of the frame. Type keys 1 and 2 are preset, and more can be
 * registered or removed while the reader is open. After close, register, unregister, isRegistered
 * and read all throw IllegalStateException.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ExtensionsMessage;
import com.elrorio.inet.UnsignedByte;
import com.elrorio.inet.VersionMessage;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ResponseReader {
 private final InputStream stream;
 /**
  * Keyed by UnsignedByte so lookups match the type byte read from each frame; the map is
  * synchronized because register and unregister take no lock while read may be running.
  */
 private final Map types = Collections.synchronizedMap(new HashMap());
 private volatile boolean closed = false;
 private static final String closedMessage = decode(toChars(""));
 
 public ResponseReader(InputStream stream) {
  Assert.notNull(stream);
  this.stream = stream;
  register(1,VersionMessage.class);
  register(2,ExtensionsMessage.class);
 }
 
 public ResponseReader(InputStream stream,Map types) {
  this(stream);
  Assert.notNull(types);
  // Caller entries are added after the defaults, so a key of 1 or 2 in the given map replaces the
  // preset class.
  this.types.putAll(types);
 }
 
 public void register(int key,Class clazz) {
  Assert.notNull(clazz);
  checkOpen();
  types.put(new UnsignedByte(key),clazz);
 }
 
 public void unregister(int key) {
  checkOpen();
  types.remove(new UnsignedByte(key));
 }
 
 public boolean isRegistered(int key) {
  checkOpen();
  return types.containsKey(new UnsignedByte(key));
 }
 
 public void close() {
  // Repeated calls return at once; an IOException from closing the stream is swallowed, so close
  // never throws it.
  if(isClosed()) return;
  closed = true;
  try {
   stream.close();
  } catch(IOException ignore) {
  }
 }
 
 public boolean isClosed() {
  return closed;
 }
 
 public synchronized BaseResponse read(String charset) throws InetException {
  checkOpen();
  try {
   byte[] content = ByteArrayCodec.read(stream);
   // The whole frame is held in memory, so the type byte and body parsing cannot read past this
   // frame into the next one.
   ByteArrayInputStream in = new ByteArrayInputStream(content);
   UnsignedByte type = UnsignedByte.readFrom(in);
   // A type byte with no registered class yields null here, and that null is passed on to
   // BaseResponse.read.
   Class clazz = (Class)types.get(type);
   return BaseResponse.read(in,clazz,charset);
  } catch(Exception e) {
   // An InetException is rethrown with its own wrapped exception, so nested layers do not stack
   // up; any other exception becomes the wrapped one. The message is copied in both cases.
   Exception wrapped = null;
   if(e instanceof InetException) {
    wrapped = ((InetException)e).getWrapped();
   } else {
    wrapped = e;
   }
   throw new InetException(e.getMessage(),wrapped);
  }
 }
 
 private void checkOpen() {
  if(isClosed())
   throw new IllegalStateException(closedMessage);
 }

 // Decodes the obfuscated string constants.
 private static char[] toChars(String s) {
  char[] chars = s.toCharArray();
  if(chars.length == 1) chars[0] ^= 0x1a;
  return chars;
 }

 private static String decode(char[] chars) {
  for(int i = 0; i < chars.length; i++) {
   int key;
   switch(i % 5) {
    case 0: key = 53; break;
    case 1: key = 56; break;
    case 2: key = 3; break;
    case 3: key = 47; break;
    default: key = 26; break;
   }
   chars[i] = (char)(chars[i] ^ key);
  }
  return new String(chars).intern();
 }
 }
