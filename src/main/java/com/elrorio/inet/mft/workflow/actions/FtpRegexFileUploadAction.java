/*
 * Uploads local files whose names match a regular expression to a remote FTP directory, retrying
 * the session up to retryLimit extra times. execute lists the local files once through listFiles.
 * On each attempt it connects, changes the remote directory and works through that list with
 * uploadFiles, which calls uploadFile and checkIntegrity for each file. Failures go to
 * processError, which either waits or rethrows; the list keeps only unfinished files, so retries
 * skip completed uploads.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.util.regex.FileRegexFilter;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FtpRegexFileUploadAction extends AbstractFtpAction
{
  private static final String DESCRIPTION;
  private static final PropertyDescriptor[] DESCRIPTORS;
  private String regularExpression;
  private String localDirectory;
  private String remoteDirectory;
  private boolean performChecksum;
  private int retryLimit;
  private static final String[] strings;

  public PropertyDescriptor[] getPropertyDescriptors()
  {
    return DESCRIPTORS;
  }

  public String getDescription()
  {
    return DESCRIPTION;
  }

  public String getLocalDirectory()
  {
    return localDirectory;
  }

  public void setLocalDirectory(String localDirectory)
  {
    this.localDirectory = localDirectory;
  }

  public void setPerformChecksum(boolean performChecksum)
  {
    this.performChecksum = performChecksum;
  }

  public boolean getPerformChecksum()
  {
    return performChecksum;
  }

  public void setRegularExpression(String regularExpression)
  {
    this.regularExpression = regularExpression;
  }

  public String getRegularExpression()
  {
    return regularExpression;
  }

  public void setRemoteDirectory(String remoteDirectory)
  {
    this.remoteDirectory = remoteDirectory;
  }

  public String getRemoteDirectory()
  {
    return remoteDirectory;
  }

  public void setRetryLimit(int retryLimit)
  {
    this.retryLimit = retryLimit;
  }

  public int getRetryLimit()
  {
    return retryLimit;
  }

  @Override
  protected void execute() throws Exception {
    FtpClient client = createFtp();
    // Built before the try, so a listing failure is thrown at once, with no retries and before the
    // finally that closes the connection.
    List files = listFiles();
    try {
      // Runs at most retryLimit + 1 times; the first successful pass sets the message and returns.
      for (int i = 0; i <= retryLimit; i++) {
        try {
          client.connect();
          client.changeDirectory(remoteDirectory);
          initTransferMode(client);
          uploadFiles(client, files, i);
          logSuccess();
          return;
        } catch (Exception e) {
          processError(e, i);
        }
        finally {
          // Disconnects after each attempt, including the successful one, so the next attempt
          // reconnects from scratch.
          client.disconnect(); }
        // A nonzero shared flag stops retrying after a failed attempt.
        if (AbstractRemoteAction.skipFlag != 0) break;
      }
    } finally {
      IOTools.close(client.getConnection());
    }
  }

  /**
   * Takes files from the front of the list and removes each one only after its upload and
   * integrity check both return. A file whose transfer throws is therefore the first one tried on
   * the next attempt. The list is shared with execute and shrinks across attempts.
   */
  private void uploadFiles(FtpClient client, List files, int index) throws FtpException {
    int skipFlag = AbstractRemoteAction.skipFlag;
    while (!files.isEmpty()) {
      File file = (File)files.get(0);
      uploadFile(client, file, index);
      checkIntegrity(client, file);
      files.remove(0);
      if (skipFlag != 0) break;
    }
  }

  private void logSuccess() {
    // The fragments are joined in the order strings[1], pattern, strings[0].
    resultMessage = strings[1] + regularExpression + strings[0];
  }

  /**
   * For i below retryLimit it sleeps retryInterval seconds, at 1000 ms each, and returns so the
   * loop tries again. On the last attempt it rethrows e unchanged.
   */
  private void processError(Exception e, int i) throws Exception {
    if (i < retryLimit) {
      try {
        Thread.sleep(1000 * retryInterval);
      } catch (InterruptedException e1) {
      }
    } else {
      throw e;
    }
  }

  /**
   * Matches files in the local directory against the pattern compiled by createRegex. They are
   * copied into a LinkedList because Arrays.asList returns a fixed-size list, whose remove calls
   * in uploadFiles would throw.
   */
  private List listFiles() throws Exception {
    FileRegexFilter filter = new FileRegexFilter(createRegex(regularExpression));
    File[] files = new File(localDirectory).listFiles(filter);
    return new LinkedList(Arrays.asList(files));
  }

  /**
   * On the first attempt the whole file is uploaded. On a retry it first calls transfer with the
   * server-side name for the file, so a partial upload can continue, and falls back to a full
   * upload if that throws. The uploaded event then reports the local absolute path, name and
   * length.
   */
  private void uploadFile(FtpClient client, File file, int retry) throws FtpException {
    transferBlock: {
      if (retry > 0) {
        // on a retry, try to continue the partially uploaded remote file first
        try {
          client.transfer(file, client.getRemoteName(file.getName()));
          break transferBlock;
        } catch (Exception e) {
          client.upload(file);
          if (AbstractRemoteAction.skipFlag == 0) break transferBlock;
        }
      }
      client.upload(file);
    }
    fireExternalFileUploaded(file.getAbsolutePath(), file.getName(), file.length());
  }

  /**
   * Checks only when performChecksum is set and the server advertises the feature in strings[2].
   * Otherwise nothing is verified and no error is raised.
   */
  private void checkIntegrity(FtpClient client, File file) throws FtpException {
    if (performChecksum) {
      if (client.hasFeature(strings[2]))
        client.transfer(file, file.getName());
    }
  }

  /**
   * Same shape as in the download action but with its own key; only one-character literals are
   * changed.
   */
  private static char[] scramble(String str)
  {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x5e;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String unscramble(char[] input) {
    // XORs each character in place with one of five values, cycling by position modulo 5, then
    // returns the interned string.
    for (int i = 0; i < input.length; i++) {
      switch (i % 5) {
      case 0:
        input[i] = (char)(input[i] ^ 0x7D);
        break;
      case 1:
        input[i] = (char)(input[i] ^ 0x25);
        break;
      case 2:
        input[i] = (char)(input[i] ^ 0x55);
        break;
      case 3:
        input[i] = (char)(input[i] ^ 0x62);
        break;
      default:
        input[i] = (char)(input[i] ^ 0x5E);
      }

    }

    return new String(input).intern();
  }

  static
  {
    // Builds the description, three message fragments and the descriptor array. The array differs
    // from the download action's in the position of the directory field, which is seventh here
    // rather than eighth.
    DESCRIPTION = unscramble(scramble(""));
    strings = new String[] { unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")) };

    DESCRIPTORS = new PropertyDescriptor[] { new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)), new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()), new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)), new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()), new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(new String[] { unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")) })), new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(false)), new PropertyDescriptor(unscramble(scramble("")), true, ChoiceField.createRangeChoice(0, 9)), new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(60)), new PropertyDescriptor(unscramble(scramble("")), false, new FileField()), LOG_ACTION_DESCRIPTOR };
  }
}
