/*
 * Deletes one file, or every file matched by a pattern, on an FTPS server as a workflow action.
 * execute connects with the settings from createFtps and changes into remoteDirectory if one is
 * given. It then calls deleteFiles or deleteFile with fileName, depending on regularExpression.
 * Each path builds its own resultMessage from two encodedStrings entries placed around the name.
 * The finally block disconnects and closes the log stream after success, an early return or an
 * exception.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.ConnectionSettings;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpsDeleteFileAction extends AbstractFtpsAction {
  private static final String DESCRIPTION = unscramble(scramble(""));
  /**
   * getPropertyDescriptors returns this array by reference, so every caller shares it. It holds
   * ten descriptors followed by LOG_ACTION_DESCRIPTOR.
   */
  private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {

    new PropertyDescriptor(unscramble(scramble("")),
                           true
    ),
    new PropertyDescriptor(unscramble(scramble("")),
                           true,
                           new IntegerField(21, 1, 65535, 1)
    ),
    new PropertyDescriptor(unscramble(scramble("")),
                           true
    ),
    new PropertyDescriptor(unscramble(scramble("")),
                           true,
                           new PasswordField()
    ),
    new PropertyDescriptor(unscramble(scramble("")),
                           true,
                           new BooleanField(true)
    ),
    new PropertyDescriptor(unscramble(scramble("")),
                           true
    ),
    new PropertyDescriptor(unscramble(scramble("")),
                           false
    ),
    new PropertyDescriptor(unscramble(scramble("")),
                           true,
                           new ChoiceField(new String[]{unscramble(scramble("")),
                                                        unscramble(scramble("")),
                                                        unscramble(scramble(""))}
                           )
    ),
    new PropertyDescriptor(unscramble(scramble("")),
                           true,
                           new BooleanField(false)
    ),
    new PropertyDescriptor(unscramble(scramble("")),
                           false,
                           new FileField()
    ),
    LOG_ACTION_DESCRIPTOR
  };
  /**
   * This property is optional. When StringTools.isValidString rejects it, fileName is resolved
   * against the working directory the session has right after connect.
   */
  private String remoteDirectory;
  private String fileName;

  /**
   * When true, fileName is passed to deleteFiles as a pattern instead of to deleteFile as a
   * literal name.
   */
  private boolean regularExpression = false;

  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }

  public void setRegularExpression(boolean regularExpression) {
    this.regularExpression = regularExpression;
  }

  public boolean isRegularExpression() {
    return regularExpression;
  }

  public void setRemoteDirectory(String remoteDirectory) {
    this.remoteDirectory = remoteDirectory;
  }

  public String getRemoteDirectory() {
    return remoteDirectory;
  }

  @Override
  protected void execute() throws Exception {
    ConnectionSettings connectionSettings = createFtps();
    try {
      connectionSettings.connect();
      if (StringTools.isValidString(remoteDirectory)) {
        connectionSettings.setDir(remoteDirectory);
      }
      if (regularExpression) {
        connectionSettings.deleteFiles(fileName);
        resultMessage = encodedStrings[1] + fileName + encodedStrings[2];
        // The return skips the single-file delete below, but the finally block still runs, so the
        // connection is closed on this path too.
        return;
      }
      connectionSettings.deleteFile(fileName);
      // The single-file message uses indices 3 and 0 and the pattern message uses 1 and 2, so all
      // four entries of encodedStrings are read.
      resultMessage = encodedStrings[3] + fileName + encodedStrings[0];
    } finally {
      connectionSettings.disconnect();
      IOTools.close(connectionSettings.getLogStream());
    }
  }

    // Flips the first character of strings shorter than two characters.
    private static char[] scramble(String s) {
    	 char[] chars = s.toCharArray();
    	 if (chars.length == 1) {
    	 chars[0] ^= '\u0018';
    	 }
    	 return chars;
    }

    // Decodes a string with a five-character XOR key.
    private static String unscramble(char[] chars) {
    	for (int i = 0,  length = chars.length; i < length; ++i) {
		char c = chars[i];
		 switch (i % 5) {
		 case 1:	chars[i] = (char) (c ^ ('\u0013'));
		 break;
		 case 2:	chars[i] = (char) (c ^ ('P'));
		 break;
		 case 3:	chars[i] = (char) (c ^ ('\\'));
		 break;
		 case 4:	chars[i] = (char) (c ^ ('\u0018'));
		 break;
		 case 0:	chars[i] = (char) (c ^ ('n'));
		 break;
		 default:
		 break;
		 }
		 }
    	return new String(chars).intern();
    }

private static final String[] encodedStrings = new String[] {
unscramble(scramble("")),unscramble(scramble("")),unscramble(scramble("")),unscramble(scramble("")),
};
}
