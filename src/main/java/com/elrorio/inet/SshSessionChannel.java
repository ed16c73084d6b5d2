/*
 * Session channel that opens itself through a ConnectionManager and then sends channel requests
 * over it. open takes the manager's next sequence value and sends an open request. It then builds
 * the connection from the local window and packet sizes plus the sender channel, initial window
 * and maximum packet size in the peer's confirmation. Each request method writes its arguments
 * into a byte buffer, strings going through ByteArrayCodec. It then hands a ChannelRequest with a
 * constant request name to the inherited sendRequest. Only sendRequestWithReply lets a reply be
 * asked for; the others pass false.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SshSessionChannel extends AbstractSession {
    /**
     * Computed once at class load and used as the channel type in both the open request and the
     * resulting connection.
     */
    public static final String channelType =
      xorToString(toXorChars(""));
    
    public static SshSessionChannel open(long windowSize, long packetSize, ConnectionManager manager)
      throws IOException, ChannelException
   {
      Assert.notNull(manager);
      // A fresh value is taken for each open, and it identifies this channel in both the request
      // and the connection.
      long instance = manager.nextSequence();
      // The open request carries no extra data, hence the empty array.
      RequestInfo tInfo = new RequestInfo(channelType, instance, windowSize, packetSize, new byte[0]);
      // If the open fails, the IOException or ChannelException propagates and no channel object is
      // created.
      ChannelOpenConfirmation comp = manager.sendRequest(tInfo);
      Connection2 connection = new Connection2(channelType, instance, windowSize, packetSize, comp.getSenderChannel(),
                                             comp.getInitialWindowSize(), comp.getMaxPacketSize());
      return new SshSessionChannel(connection, manager);
   } 

   private SshSessionChannel(Connection2 connection, ConnectionManager manager) {
      super(connection, manager);
   } 

   /**
    * The payload is the request string, then whatever message writes, then data, in that order;
    * unlike the other senders this method is not synchronized.
    */
   public void sendRequestWithData(String request, StreamWritable message, byte[] data)
      throws ChannelException
   {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();

      try {
         // String.getBytes takes the charset name in strings[0]; an unknown name throws
         // UnsupportedEncodingException, an IOException caught below.
         ByteArrayCodec.write(request.getBytes(strings[0]), stream);
         message.writeTo(stream);
         ByteArrayCodec.write(data, stream);

         sendRequest(new ChannelRequest(getMaxPacketSize(), strings[1], false, stream.toByteArray()));
      } catch (IOException e) {
         // IOException from encoding, writing or sending is wrapped, since ChannelException is the
         // only checked exception this method declares.
         throw new ChannelException(e);
      } 
   } 

   public void getInputStream2() {
      throw new UnsupportedOperationException();
   } 

   public ConnectionSession getOutputStream2() {
      throw new UnsupportedOperationException();
   } 

   public synchronized void setEnvironment(String var, String value)
      throws IOException
   {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // Name first, then value, each encoded with the charset name in strings[3]; a null var or
      // value throws NullPointerException.
      ByteArrayCodec.write(var.getBytes(strings[3]), stream);
      ByteArrayCodec.write(value.getBytes(strings[3]), stream);

      sendRequest(new ChannelRequest(getMaxPacketSize(), strings[2], false, stream.toByteArray()));
   } 

   public synchronized void requestShell()
      throws IOException
   {
      // Sent with no payload.
      sendRequest(new ChannelRequest(getMaxPacketSize(), strings[5], false));
   }

   public synchronized void sendRequest(String request) throws IOException {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      ByteArrayCodec.write(request.getBytes(strings[0]), stream);

      // Same payload layout as requestExec, but sent under the request name strings[8].
      sendRequest(new ChannelRequest(getMaxPacketSize(), strings[8], false, stream.toByteArray()));
   }
   
   public synchronized void sendRequestWithReply(String request, boolean reply)
      throws IOException
   {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      ByteArrayCodec.write(request.getBytes(strings[0]), stream);

      // reply is passed through to the ChannelRequest as given.
      sendRequest(new ChannelRequest(getMaxPacketSize(), strings[7], reply, stream.toByteArray()));
   } 

   public synchronized void sendPayload(StreamWritable message) throws IOException {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // The payload is exactly what message writes, with nothing added.
      message.writeTo(stream);

      sendRequest(new ChannelRequest(getMaxPacketSize(), strings[6], false, stream.toByteArray()));
   } 

   public synchronized void requestAgentForward(boolean agent) throws IOException {
      // Sent with no payload.
      sendRequest(new ChannelRequest(getMaxPacketSize(), strings[4], false));
   } 

   public synchronized void requestExec(String data) throws IOException {
      // A null command is rejected before any bytes are built.
      Assert.notNull(data);
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      ByteArrayCodec.write(data.getBytes(strings[0]), stream);
      sendRequest(new ChannelRequest(getMaxPacketSize(), strings[9], false, stream.toByteArray()));
   } 
   
   /**
    * Only a one-char input has its char XORed with 44.
    */
   private static char[] toXorChars(String s) {
      char id[] = s.toCharArray();
      int len = id.length;
      if (len == 1) {
         id[0] ^= 44;
      }
      return id;
   }

   // Reverses the XOR obfuscation of the string constants.
   private static String xorToString(char[] key) {
      // The XOR key is picked by index modulo 5; e.g. index 3 and index 8 both use the case-3 key.
      int len = key.length;
      for (int i = 0; i < len; i++) {
         switch (i % 5) {
            case 0:
               key[i] ^= 49; // '1'
               break;
            case 1:
               key[i] ^= 99; // 'c'
               break;
            case 2:
               key[i] ^= 3; // '\003'
               break;
            case 3:
               key[i] ^= 39; // '\''
               break;
            default:
               key[i] ^= 44; // ','
               break;
         }
      }
      return new String(key).intern();
   }
   
   /**
    * Ten constants, the request names and the charset names used by getBytes, filled once at class
    * load before any instance method can run.
    */
   private static final String[] strings = new String[10];
  static {
      strings[0] = xorToString(toXorChars(""));
      strings[1] = xorToString(toXorChars(""));
      strings[2] = xorToString(toXorChars(""));
      strings[3] = xorToString(toXorChars(""));
      strings[4] = xorToString(toXorChars(""));
      strings[5] = xorToString(toXorChars(""));
      strings[6] = xorToString(toXorChars(""));
      strings[7] = xorToString(toXorChars(""));
      strings[8] = xorToString(toXorChars(""));
      strings[9] = xorToString(toXorChars(""));
  } 
  
}
