/*
 * Downloads mail from a POP or IMAP server, saves each message and its attachments to disk, and
 * optionally deletes them on the server. execute opens an optional append-mode debug stream, picks
 * the iterator matching protocol, and hands each CheckEmailAction$EmailEntry to storeMessage,
 * calling remove afterwards when deleteMessages is set. Before writing, applyPGP verifies a signed
 * message or decrypts an encrypted one with the configured key rings. Attachments go into a
 * per-message subdirectory of attachmentsDirectory, and each one is announced with an
 * ExternalFileDownloadEvent.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MimeMessage;
import com.elrorio.inet.header.Header;
import com.elrorio.inet.header.MimeAttachment;
import com.elrorio.inet.header.MimeBodyPart;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class CheckEmailAction extends PGPEmailAction {

   private static final String DESCRIPTION;
   private static final String POP;
   private static final String IMAP;
   private static final String PLAIN;
   private static final String SSL;
   private static final String START_TLS;
   private static final PropertyDescriptor[] DESCRIPTORS;
   private String hostname;
   private int port;
   private String protocol;
   private String connectionType;
   private String username;
   private String password;
   private String privateDecryptionKey;
   private String verificationKey;
   private String messageDirectory;
   private String attachmentsDirectory;
   private boolean deleteMessages;
   private String debugFile;
   /**
    * Entries by position: 0 is the second argument of every StringTools encode and decode, 1
    * prefixes the unknown-protocol error, 2 splits header lines, and 3 is the header removed when
    * decrypted data has no header section. 4 and 5 are file-name suffixes, 6 and 8 are searched in
    * content types, 7 joins headers to body, and 9 selects the encrypted part.
    */
   private static final String[] strings;

   static {
      String[] values = new String[10];
      IMAP = unscramble(scramble(""));
      POP = unscramble(scramble(""));
      DESCRIPTION = unscramble(scramble(""));
      PLAIN = unscramble(scramble(""));
      START_TLS = unscramble(scramble(""));
      SSL = unscramble(scramble(""));
      values[0] = unscramble(scramble(""));
      values[1] = unscramble(scramble(""));
      values[2] = unscramble(scramble(""));
      values[3] = unscramble(scramble(""));
      values[4] = unscramble(scramble(""));
      values[5] = unscramble(scramble(""));
      values[6] = unscramble(scramble(""));
      values[7] = unscramble(scramble(""));
      values[8] = unscramble(scramble(""));
      values[9] = unscramble(scramble(""));
      strings = values;
      // Twelve descriptors whose field types line up with the declared fields from hostname to
      // debugFile, followed by the inherited LOG_ACTION_DESCRIPTOR.
      DESCRIPTORS = new PropertyDescriptor[]{
         new PropertyDescriptor(unscramble(scramble("")), true),
         new PropertyDescriptor(unscramble(scramble("")), false, new IntegerField(110, 1, '\uffff', 1)),
         new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(new String[]{POP, IMAP})),
         new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(new String[]{PLAIN, SSL, START_TLS})),
         new PropertyDescriptor(unscramble(scramble("")), true),
         new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()),
         new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(true)),
         new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(true)),
         new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
         new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
         new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField(false)),
         new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
         LOG_ACTION_DESCRIPTOR
      };
   }

   public PropertyDescriptor[] getPropertyDescriptors() {
      return DESCRIPTORS;
   }

   public String getDescription() {
      return DESCRIPTION;
   }

   public String getHostname() {
      return this.hostname;
   }

   public void setHostname(String hostname) {
      this.hostname = hostname;
   }

   public int getPort() {
      return this.port;
   }

   public void setPort(int port) {
      this.port = port;
   }

   public String getProtocol() {
      return this.protocol;
   }

   public void setProtocol(String protocol) {
      this.protocol = protocol;
   }

   public String getConnectionType() {
      return this.connectionType;
   }

   public void setConnectionType(String connectionType) {
      this.connectionType = connectionType;
   }

   public String getUsername() {
      return this.username;
   }

   public void setUsername(String username) {
      this.username = username;
   }

   public String getPassword() {
      return this.password;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public String getPrivateDecryptionKey() {
      return this.privateDecryptionKey;
   }

   public void setPrivateDecryptionKey(String privateDecryptionKey) {
      this.privateDecryptionKey = privateDecryptionKey;
   }

   public String getVerificationKey() {
      return this.verificationKey;
   }

   public void setVerificationKey(String verificationKey) {
      this.verificationKey = verificationKey;
   }

   public String getMessageDirectory() {
      return this.messageDirectory;
   }

   public void setMessageDirectory(String messageDirectory) {
      this.messageDirectory = messageDirectory;
   }

   public String getAttachmentsDirectory() {
      return this.attachmentsDirectory;
   }

   public void setAttachmentsDirectory(String attachmentsDirectory) {
      this.attachmentsDirectory = attachmentsDirectory;
   }

   public boolean getDeleteMessages() {
      return this.deleteMessages;
   }

   public void setDeleteMessages(boolean deleteMessages) {
      this.deleteMessages = deleteMessages;
   }

   public String getDebugFile() {
      return this.debugFile;
   }

   public void setDebugFile(String debugFile) {
      this.debugFile = debugFile;
   }

   /**
    * Stores at most one message when skipFlag is non-zero and otherwise every message the iterator
    * yields. remove follows next directly because both iterators delete by their current position.
    * The debug stream is closed in finally even when connecting or storing throws.
    */
   @Override
   protected void execute() throws Exception {
      int skip = AbstractRemoteAction.skipFlag;
      PrintStream debugStream = this.createDebugStream();

      try {
         // Both iterator constructors connect, so connection errors are thrown here.
         Iterator messages = this.getMessageIterator(debugStream);

         do {
            if (!messages.hasNext()) {
               return;
            }

            this.storeMessage((CheckEmailAction$EmailEntry)messages.next());
            if (this.deleteMessages) {
               messages.remove();
            }
         } while (skip == 0);
      } finally {
         IOTools.close(debugStream);
      }

   }

   private PrintStream createDebugStream() throws IOException {
      // The debug file is opened in append mode, so each run adds to earlier output. With no valid
      // name the result is null and the iterators skip debug setup.
      return StringTools.isValidString(this.debugFile) ? new PrintStream(new FileOutputStream(this.debugFile, true)) : null;
   }

   private Iterator getMessageIterator(PrintStream debugStream) throws Exception {
      if (POP.equals(this.protocol)) {
         return new CheckEmailAction$POPMessages(this.hostname, this.port, this.username, this.password, this.connectionType, debugStream);
      } else if (IMAP.equals(this.protocol)) {
         return new CheckEmailAction$IMAPMessages(this.hostname, this.port, this.username, this.password, this.connectionType, debugStream);
      } else {
         // Reached for any protocol other than POP or IMAP, null included; the message is
         // strings[1] followed by that value.
         throw new IllegalStateException(strings[1] + this.protocol);
      }
   }

   private void storeMessage(CheckEmailAction$EmailEntry entry) throws Exception {
      checkMessageId(entry.id);
      File file = new File(this.messageDirectory, entry.id + strings[5]);
      // An existing file for this id skips the whole message, attachments included, but execute
      // still removes it from the server when deleteMessages is set.
      if (file.exists()) {
         return;
      }
      // PGP handling runs before writing, so both the stored bytes and the attachments come from
      // the verified or decrypted message.
      com.elrorio.inet.MimeMessage message = this.applyPGP(entry.message);
      this.store(message.toBytes(), file);
      Enumeration attachments = message.getParts2();
      // The subdirectory named after the message id is created only when at least one attachment
      // exists.
      if (attachments.hasMoreElements()) {
         File attachmentDirectory = new File(this.attachmentsDirectory, entry.id);
         attachmentDirectory.mkdirs();
         this.storeAttachments(attachments, attachmentDirectory);
      }

   }

   // the message id names a file and a directory, so it has to be a single path element
   private static void checkMessageId(String id) throws IOException {
      // Example: "a/b" has the name "b", which differs, so it is rejected. ".." equals its own
      // name and needs the explicit check. A null id passes, and concatenation then gives a file
      // name starting with "null".
      if (id != null && (!id.equals(new File(id).getName()) || "..".equals(id))) {
         throw new IOException("Invalid message id: " + id);
      }
   }

   private com.elrorio.inet.MimeMessage applyPGP(com.elrorio.inet.MimeMessage message) throws Exception {
      String contentType = message.getContentType();
      int skip = AbstractRemoteAction.skipFlag;
      // A signed message is verified and, when skipFlag is zero, returned at once without the
      // encryption check.
      if (this.messageSigned(contentType)) {
         this.verifyMessage(message);
         if (skip == 0) {
            return message;
         }
      }

      if (this.messageEncrypted(contentType)) {
         message = this.decryptMessage(message);
      }

      return message;
   }

   /**
    * Both checks are case-sensitive substring searches in the content type.
    */
   private boolean messageSigned(String contentType) {
      return contentType.indexOf(strings[8]) != -1;
   }

   private boolean messageEncrypted(String contentType) {
      return contentType.indexOf(strings[6]) != -1;
   }

   private void storeAttachments(Enumeration attachments, File directory) throws Exception {
      int skip = AbstractRemoteAction.skipFlag;

      while (attachments.hasMoreElements()) {
         MimeAttachment attachment = (MimeAttachment)attachments.nextElement();
         // store truncates an existing file, so an attachment with the same name as an earlier one
         // replaces it.
         File attachmentFile = this.getAttachmentFile(directory, attachment.getAttachmentName());
         this.store(attachment.getDecodedData(), attachmentFile);
         // The event reports the bare file name, the absolute directory and the decoded size in
         // bytes.
         this.attachmentReceived(attachmentFile.getName(), directory.getAbsolutePath(), (long) attachment.getDecodedData().length);
         if (skip != 0) {
            break;
         }
      }

   }

   private File getAttachmentFile(File directory, String name) {
      // only the last path element of the name is used, so attachments stay inside the directory
      return StringTools.isValidString(name) ? new File(directory, new File(name).getName()) : new File(directory, System.currentTimeMillis() + strings[4]);
   }

   /**
    * Creates or truncates file and writes data in one call; the stream is closed even when the
    * write fails.
    */
   private void store(byte[] data, File file) throws IOException {
      OutputStream stream = null;

      try {
         stream = new FileOutputStream(file);
         stream.write(data);
      } finally {
         IOTools.close(stream);
      }

   }

   private void attachmentReceived(String fileName, String directory, long size) {
      (new ExternalFileDownloadEvent(this.domain, this.hostname, this.port, fileName, directory, size, true)).fire();
   }

   private void verifyMessage(com.elrorio.inet.MimeMessage message) throws Exception {
      // Without a verification key ring, verification is skipped and the message is kept as is.
      PGPPublicKeyRing keys = this.findVerificationKeys(this.verificationKey);
      if (keys == null) {
         return;
      }
      Enumeration parts = message.getParts();
      // The first part is taken as the signed content and the second as the signature data.
      byte[] signedData = ((MimeBodyPart)parts.nextElement()).toBytes();
      byte[] signature = ((MimeBodyPart)parts.nextElement()).getData();
      FACTORY.createVerifier(keys).process(signedData, signature);
   }

   private MimeMessage decryptMessage(MimeMessage message) throws Exception {
      PGPSecretKeyRing secretKeys = this.findDecryptionKeys(this.privateDecryptionKey);
      // Without a decryption key ring, the still-encrypted message is returned unchanged.
      if (secretKeys == null) {
         return message;
      } else {
         PGPPublicKeyRing publicKeys = this.findVerificationKeys(this.verificationKey);
         byte[] encrypted = this.getMessageData(message);
         byte[] decrypted = FACTORY.createDecrypter(secretKeys, PASSWORD, publicKeys).decrypt(encrypted);
         // replaceHeaders is evaluated first as an argument, so createMessage reads the message
         // after its headers have been cleared and rewritten.
         return this.createMessage(message, this.replaceHeaders(message, StringTools.decode(decrypted, strings[0])));
      }
   }

   private byte[] getMessageData(MimeMessage message) throws Exception {
      int skip = AbstractRemoteAction.skipFlag;
      Enumeration parts = message.getParts();

      while (parts.hasMoreElements()) {
         MimeBodyPart part = (MimeBodyPart)parts.nextElement();
         // Only the text of the first part whose content type starts with strings[9] is used; with
         // skipFlag non-zero, only the first part is examined.
         if (part.getContentType().startsWith(strings[9])) {
            return StringTools.encode(part.getText(), strings[0]);
         }
         if (skip != 0) {
            break;
         }
      }

      // With no matching part, an empty array is passed on to the decrypter.
      return new byte[0];
   }

   private String replaceHeaders(com.elrorio.inet.MimeMessage message, String data) throws Exception {
      // Headers are cleared first, so no header of the outer encrypted message survives unless the
      // decrypted data repeats it.
      message.clearHeaders();
      String[] sections = this.splitMessageData(data);
      // With a header section, the headers are set from it and only the body section is returned;
      // without one, the whole decrypted text becomes the body.
      if (StringTools.isValidString(sections[0])) {
         this.setHeaders(message, sections[0]);
         return sections[1];
      } else {
         message.removeHeader(strings[3]);
         return data;
      }
   }

   // a line that does not yet form a complete header is joined with the following lines until it does
   private void setHeaders(MimeMessage message, String headers) throws Exception {
      int skip = AbstractRemoteAction.skipFlag;
      // String.split treats strings[2] as a regular expression, and the lines joined below are
      // concatenated without putting the separator back.
      String[] lines = headers.split(strings[2]);
      int index = 0;

      while (index < lines.length) {
         String line = lines[index];
         Header header = new Header(StringTools.encode(line, strings[0]));

         // A line that never gains a name, even after all remaining lines are appended, is
         // dropped, and the outer loop then ends because index is past the end.
         while (!header.hasName()) {
            ++index;
            if (index >= lines.length) {
               break;
            }
            line = line + lines[index];
            header = new Header(StringTools.encode(line, strings[0]));
            if (skip != 0) {
               break;
            }
         }

         if (header.hasName()) {
            message.addHeader(header);
         }

         ++index;
         if (skip != 0) {
            return;
         }
      }
   }

   private MimeMessage createMessage(MimeMessage original, String body) throws Exception {
      String[] sections = this.splitMessageData(original);
      // The new message text is the header section of original, then strings[7], then the
      // decrypted body.
      String text = sections[0] + strings[7] + body;
      return new MimeMessage(StringTools.encode(text, strings[0]));
   }

   private static char[] scramble(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 'k';
      }
      return chars;
   }

   // decodes the string constants of this class
   private static String unscramble(char[] chars) {
      int length = chars.length;

      for (int i = 0; length > i; ++i) {
         switch (i % 5) {
            case 0:
               chars[i] ^= 'Q';
               break;
            case 1:
               chars[i] ^= '\u0061';
               break;
            case 2:
               chars[i] ^= '|';
               break;
            case 3:
               chars[i] ^= '\b';
               break;
            default:
               chars[i] ^= 'k';
         }
      }
      return new String(chars).intern();
   }
}
