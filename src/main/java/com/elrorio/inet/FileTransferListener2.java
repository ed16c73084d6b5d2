package com.elrorio.inet;

import com.elrorio.inet.command.TransferAbortException;
import com.elrorio.inet.command.TransferListener;
import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.ftp3.SessionAttributes;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountEvent;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * File transfer listener that reports transfer completion to the client.
 * 
 */
public class FileTransferListener2 extends RequestHandlerBase implements TransferListener {

  // Fields
  // ------
  
  private final ServiceContext context;
  private final TransferLimits progressTracker;
  private final Account account;
  private final VfsFile file;
  private final TaskHandle transferStatus;
  private final boolean sendStatusWithText;
  private final Logger logger;

  private static final String strings[] = {
    decryptString(prepareChars("")),
    decryptString(prepareChars(""))
  };
  
  // Constructors
  // ------------
  
  /**
   * Create new file transfer listener.
   * 
   * @param context the ServiceContext to use.
   * @param account the Account to use.
   * @param file the VfsFile to use.
   * @param transferStatus the TaskHandle of the transfer.
   * @param sendStatusWithText whether the file name is sent with the reply.
   */
  public FileTransferListener2(ServiceContext context, Account account, VfsFile file, TaskHandle transferStatus, boolean sendStatusWithText) {
    super();
    Assert.notNull(context);
    this.context = context;    
    this.progressTracker = SessionAttributes.getSession(this.context);
    Assert.notNull(account);
    this.account = account;
    Assert.notNull(file);
    this.file = file;
    Assert.notNull(transferStatus);
    this.transferStatus = transferStatus;
    this.sendStatusWithText = sendStatusWithText;
    this.logger = Logger.getLogger(strings[1]);
  }

  /**
   * Dispatch file transfer events.
   */
  public void dataTransferred(TransferCodec codec, long totalBytes, long bytesTransferred) throws TransferAbortException {
    try {
      this.progressTracker.checkUploadBytes(bytesTransferred);
    }
    catch (Exception e) {
      throw new TransferAbortException();
    }
  }

  /**
   * Send transfer completion notification.
   */
  public void transferCompleted( TransferCodec source, long bytes, Throwable error ) {
    SessionAttributes.incrementRequestCount(this.context);
    if (this.transferStatus.isCanceled()) {
      new AccountEvent(context, account, file).dispatch();
      sendMessageById(context, 426);
    }
    else if (error != null) {
      logger.log(Level.WARNING, strings[0], error);
      sendMessageById(context, 451);
    }
    else {
      int replyCode = transferStatus.isSuccessful() ? 226 : 250;
      if (sendStatusWithText) {
        sendNotification(context, replyCode, file.getName());
      }
      else {
        sendMessageById(context, replyCode);
      }
    }
    new SizeEvent(context, account, file, bytes, error == null).dispatch();
  }

  // Private

  private static char[] prepareChars(String s) {
     char[] chars = s.toCharArray();
     if (chars.length == 1) chars[0] ^= 0x3a;
     return chars;
  }

  // Removes the XOR mask from a string constant.
  private static String decryptString(char[] chars) {
     int len = chars.length;
     char[] result = chars;
     for (int i = 0; i < len; i++) {
        result[i] ^= (i % 5) == 0 ? 0x54 :
                     (i % 5) == 1 ? 0x20 :
                     (i % 5) == 2 ? 0x4b :
                     (i % 5) == 3 ? 0x2c :
                                    0x3a;
     }
     return (new String(result)).intern();
  }

}
