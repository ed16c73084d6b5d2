/*
 * Renames one file inside a remote FTP directory over a single connection, with no retries. The
 * three setters pass values through Assert.isValidString before storing them. execute connects,
 * changes to remoteDirectory, renames remoteFile to destinationFile and records a message built
 * from the file and directory names. The client is disconnected and its connection closed whether
 * or not the rename succeeds.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpRenameFileAction extends AbstractFtpAction
{
  private static final String DESCRIPTION;
  private static final PropertyDescriptor[] DESCRIPTORS;
  /**
   * execute passes these fields to the client as they are, so any field that was never set reaches
   * it as null.
   */
  private String remoteDirectory;
  private String remoteFile;
  private String destinationFile;
  private static final String[] strings;

  public String getDescription()
  {
    return DESCRIPTION;
  }

  public PropertyDescriptor[] getPropertyDescriptors()
  {
    return DESCRIPTORS;
  }

  public String getRemoteDirectory()
  {
    return remoteDirectory;
  }

  public void setRemoteDirectory(String remoteDirectory)
  {
    Assert.isValidString(remoteDirectory);
    this.remoteDirectory = remoteDirectory;
  }

  public String getRemoteFile()
  {
    return remoteFile;
  }

  public void setRemoteFile(String remoteFile)
  {
    Assert.isValidString(remoteFile);
    this.remoteFile = remoteFile;
  }

  public String getDestinationFile() {
    return destinationFile;
  }

  public void setDestinationFile(String destinationFile) {
    Assert.isValidString(destinationFile);
    this.destinationFile = destinationFile;
  }

  @Override
  protected void execute()
    throws Exception
  {
    FtpClient client = createFtp();
    try {
      client.connect();
      client.changeDirectory(remoteDirectory);
      // Any exception here propagates; the message below is set only after the rename returns.
      client.rename(remoteFile, destinationFile);

      // The fragments are joined as strings[2], remoteFile, strings[1], remoteDirectory,
      // strings[0].
      resultMessage = (strings[2] + remoteFile + strings[1] + remoteDirectory + strings[0]);
    } finally {
      // Disconnect runs before the connection is closed, on both success and failure.
      client.disconnect();
      IOTools.close(client.getConnection());
    }
  }

  /**
   * Converts the literal to a char array, XOR-ing its character only when it has exactly one
   * character.
   */
  private static char[] scramble(String str)
  {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 25;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String unscramble(char[] input) {
    // Each character is XOR-ed in place with one of five values chosen by position modulo 5, and
    // the interned result is returned.
    for (int i = 0; i < input.length; i++) {
      switch (i % 5) {
      case 0:
        input[i] = (char)(input[i] ^ 0x67);
        break;
      case 1:
        input[i] = (char)(input[i] ^ 0x11);
        break;
      case 2:
        input[i] = (char)(input[i] ^ 0x2E);
        break;
      case 3:
        input[i] = (char)(input[i] ^ 0x78);
        break;
      default:
        input[i] = (char)(input[i] ^ 0x19);
      }

    }

    return new String(input).intern();
  }

  static
  {
    // Class initialization builds the description, three message fragments and a descriptor array.
    // The array is shorter than the transfer actions' arrays, has no directory, choice or file
    // fields, and ends with LOG_ACTION_DESCRIPTOR.
    DESCRIPTION = unscramble(scramble(""));
    strings = new String[] { unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")) };

    DESCRIPTORS = new PropertyDescriptor[] { new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)), new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()), new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)), new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), true), LOG_ACTION_DESCRIPTOR };
  }
}
