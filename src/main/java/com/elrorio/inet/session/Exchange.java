package com.elrorio.inet.session;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * The <code>Exchange</code> object models a single text message exchange.
 * <p>
 * At initialization, a send text and an end token must be specified. A start
 * token is optional. Using these three elements the <code>Exchange</code> is
 * capable of autonomous message sending or receiving.
 * <p>
 * If a start token is provided the exchange will keep track of the incoming
 * messages until the start token is found.
 * <p>
 * Exchanges can be linked together to form a chain of exchanges.
 */
public class Exchange extends NoOpListener implements Serializable {
  public static final int STATE_IDLE = 0;
  public static final int STATE_READING = 1;
  public static final int STATE_WRITING = 2;
  public static final int STATE_DONE = 3;

  private ChannelManager manager = null;

  // The previous and next exchanges in the channel
  Exchange previous = null;
  Exchange next = null;

  private String startToken; // The text to listen for at the
                               // beginning of the exchange
  private String sendText; // The text to send
  private String endToken; // The text that ends the exchange

  private StringBuffer startBuffer = new StringBuffer();

  // The data between starting and ending text
  private StringBuffer responseBuffer = new StringBuffer();

  private String result = null; // The data between starting
                                  // and ending text

  private int state = Exchange.STATE_IDLE;
  private String logPrefix;
  private String lineTerminator = "\n";

  private long timeout = 1000 * 120;
  private long idleTimeout = 1000 * 120;

  private boolean useStartRegex = false;
  private boolean useEndRegex = false;

  private Pattern startPattern = null;
  private Pattern endPattern = null;

  private Perl5Compiler compiler = null;
  private Perl5Matcher matcher = null;

  private boolean active = false;

  private boolean logging = false;
  private PrintStream logStream = System.out;

  private int bufferSize = 20;
  private String encoding = null;

  // Thread started when this exchange begins writing
  private ReaderThread readerThread;

  /**
   * Constructs a new Exchange with the specified start text, send text and end
   * text. A Log prefix is also specified.
   */
  public Exchange(String logPrefix, String startToken,
      String sendText, String endToken) {
    this(startToken, sendText, endToken);
    this.logPrefix = logPrefix;
  }

  /**
   * Constructs a new Exchange with the specified start text, send text and end
   * text.
   */
  public Exchange(String startToken, String sendText, String endToken) {
    if (endToken == null) {
      throw new IllegalArgumentException(
          encodedStrings[0]);
    }
    this.startToken = startToken;
    this.sendText = sendText;
    this.endToken = endToken;
  }

  /**
   * Returns the previous exchange.
   */
  public Exchange getPrevious() {
    return previous;
  }

  /**
   * Returns the next exchange.
   */
  public Exchange getNext() {
    return next;
  }

  /**
   * Sets the channel to which this exchange belongs.
   */
  protected void setManager(ChannelManager manager) {
    this.manager = manager;
  }

  /**
   * Returns the channel to which this exchange belongs.
   */
  public ChannelManager getManager() {
    return manager;
  }

  private void log(String msg) {
    if (logging) {
      logStream.println(msg);
    }
  }

  /**
   * Enables or disables logging. False by default.
   */
  public void setLogging(boolean logging) {
    this.logging = logging;
  }

  /**
   * Sets a PrintStream through which log data is sent.
   */
  public void setLogStream(PrintStream stream) {
    logStream = stream;
  }

  /**
   * Returns the PrintStream through which log data is sent. Default is
   * System.out.
   */
  public PrintStream getLogStream() {
    return logStream;
  }

  /**
   * Returns whether logging is enabled or not.
   */
  public boolean isLogging() {
    return logging;
  }

  // Matches incoming data against the start token while reading and
  // against the end token while writing
  @Override
  public void onData(DataEvent evt) {
    synchronized (this) {
      if (isReading() && startToken != null) {
        startBuffer.append(evt.getData());

        if (useStartRegex) {
          String textToMatch = tail(startBuffer, bufferSize);

          if (matcher.contains(textToMatch, startPattern)) {
            log(encodedStrings[20] + startToken +
                encodedStrings[5] + getLogPrefix() + ""
                + encodedStrings[18] + startBuffer.toString()
                + "");

            if (next != null) {
              if (next.isDone()) {
                sendLine();
                clearBuffer(startBuffer);
              }
            } else {
              sendLine();
              clearBuffer(startBuffer);
            }
          }
        } else if (tail(startBuffer, startToken.length()).endsWith(
            startToken)) {
          log(encodedStrings[17] + startToken +
              encodedStrings[5] + getLogPrefix() + ""
              + encodedStrings[18] + startBuffer.toString()
              + "");

          if (next != null) {
            if (next.isDone()) {
              sendLine();
              clearBuffer(startBuffer);
            }
          } else {
            sendLine();
            clearBuffer(startBuffer);
          }
        }
      } else if (isWriting()) {
        responseBuffer.append(evt.getData());
        if (useEndRegex) {
          String textToMatch = tail(responseBuffer,
              bufferSize);
          if (matcher.contains(textToMatch, endPattern)) {
            log(encodedStrings[16] + endToken +
                encodedStrings[5] + getLogPrefix() + ""
                + encodedStrings[18] + responseBuffer.toString()
                + "");
            setState(Exchange.STATE_DONE);
            manager.channel.removeListener(this);
            result = responseBuffer.toString();
            clearBuffer(responseBuffer);
          }
        } else if (tail(responseBuffer, endToken.length())
            .endsWith(endToken)) {
          log(encodedStrings[19] + endToken +
              encodedStrings[5] + getLogPrefix() + ""
              + encodedStrings[18] + responseBuffer.toString()
              + "");
          setState(Exchange.STATE_DONE);
          manager.channel.removeListener(this);
          result = responseBuffer.toString();
          clearBuffer(responseBuffer);
        }
      }
    }
  }

  private String tail(StringBuffer buffer, int length) {
    int bufferLength = buffer.length();

    return ((length > bufferLength) ? buffer.toString() : buffer
        .substring(bufferLength - length));
  }

  private void clearBuffer(StringBuffer buffer) {
    buffer.setLength(0);
    buffer = null;
  }

  /**
   * Sends the <I>send text</I> of this exchange through the exchange's channel.
   * This method is used internally by the <code>Exchange</code> object and
   * should not be used otherwise.
   */
  protected void sendLine() {
    log(encodedStrings[6] + sendText + encodedStrings[5] + getLogPrefix() + "");
    synchronized (this) {
      if (previous != null) {
        previous.setState(Exchange.STATE_READING);
        manager.channel.addListener(previous);
      }

      if (sendText != null) {
        setState(Exchange.STATE_WRITING);
        OutputStream os = manager.channel.getOutputStream();
        try {
          if (encoding == null) {
            os.write((sendText + lineTerminator).getBytes());
          } else {
            os.write((sendText + lineTerminator).getBytes(
                encoding));
          }
          os.flush();
        } catch (Exception ioe) {
          manager.handleError(this, ioe);
        }
      } else {
        setState(Exchange.STATE_DONE);
      }
    }
  }

  /**
   * Stops this exchange and all previous exchanges.
   */
  public void stop() {
    log(encodedStrings[7] + getSendText() + encodedStrings[8]);
    setState(Exchange.STATE_DONE);

    if (previous != null) {
      previous.stop();
    }

    if (readerThread != null) {
      readerThread.interrupt();
    }
  }

  /**
   * Returns the text to be sent after the start token is found.
   */
  public String getSendText() {
    return sendText;
  }

  /**
   * Returns the start token for this exchange.
   */
  public String getStartToken() {
    return startToken;
  }

  /**
   * Returns the end token for this exchange.
   */
  public String getEndToken() {
    return endToken;
  }

  /**
   * Returns the current state of this exchange, as defined within the class
   * fields.
   */
  public int getState() {
    return state;
  }

  /**
   * Returns the message sent back as a response for this exchange.
   */
  public String getResponse() {
    log(encodedStrings[15] + getLogPrefix() + "");
    synchronized (this) {
      if (result != null) {
        return result;
      } else {
        return responseBuffer.toString();
      }
    }
  }

  /**
   * Sets the state of this exchange.
   */
  protected void setState(int state) {
    this.state = state;
    log(encodedStrings[3] + getLogPrefix() + "" + encodedStrings[1] + getSendText()
        + encodedStrings[2] + describeState(state) + "");

    if (state == Exchange.STATE_WRITING) {
      readerThread = new ReaderThread(this, this);
      readerThread.start();
      manager.exchangeStarted(this);
    }

    if (state == Exchange.STATE_DONE) {
      manager.exchangeFinished(this);
    }
  }

  public String describeState(int state) {
    String msg = encodedStrings[9];
    switch (state) {
    case STATE_IDLE:
      msg = encodedStrings[11];
      break;
    case STATE_READING:
      msg = encodedStrings[12];
      break;
    case STATE_WRITING:
      msg = encodedStrings[13];
      break;
    case STATE_DONE:
      msg = encodedStrings[10];
      break;
    default:
      break;
    }

    return msg;
  }

  /**
   * return true if this exchange is idle.
   */
  public boolean isIdle() {
    return (state == Exchange.STATE_IDLE);
  }

  /**
   * return true if the exchange is reading or waiting to read
   */
  public boolean isReading() {
    return (state == Exchange.STATE_READING);
  }

  /**
   * return true if the exchange is sending
   */
  public boolean isWriting() {
    return (state == Exchange.STATE_WRITING);
  }

  /**
   * return true if the exchange has finished
   */
  public boolean isDone() {
    return (state == Exchange.STATE_DONE);
  }

  /**
   * Returns the prefix that identifies this exchange in the log
   */
  public String getLogPrefix() {
    return ((logPrefix == null) ? encodedStrings[9]
        : logPrefix);
  }

  public String getLineTerminator() {
    return lineTerminator;
  }

  public void setLineTerminator(String lineTerminator) {
    this.lineTerminator = lineTerminator;
  }

  /**
   * Returns the timeout in milliseconds.
   */
  public long getTimeoutMillis() {
    return getTimeout();
  }

  /**
   * Returns the timeout, in milliseconds.
   */
  public long getTimeout() {
    return (timeout);
  }

  public long getIdleTimeout() {
    return idleTimeout;
  }

  /**
   * Sets the timeout, in milliseconds.
   */
  public void setTimeout(long timeout) {
    setTimeoutValue(timeout);
  }

  /**
   * Sets the timeout, in milliseconds.
   */
  public void setTimeoutValue(long timeout) {
    this.timeout = timeout;
  }

  public void setIdleTimeout(long timeout) {
    idleTimeout = timeout;
  }

  /**
   * Returns <code>true</code> if the end token is to be used as a regular
   * expression
   */
  public boolean isUseEndRegex() {
    return useEndRegex;
  }

  /**
   * Returns <code>true</code> if the start token is to be used as a regular
   * expression
   */
  public boolean isUseStartRegex() {
    return useStartRegex;
  }

  /**
   * Configures the end token to be used as a regular expression
   */
  public void setUseEndRegex(boolean useEndRegex)
      throws ExchangeException2 {
    if (useEndRegex) {
      if (compiler == null) {
        compiler = new Perl5Compiler();
        matcher = new Perl5Matcher();
      }
      try {
        endPattern = compiler.compile(endToken);
      } catch (Exception e) {
        throw new ExchangeException2(encodedStrings[4]
            + e.getMessage());
      }
    } else {
      endPattern = null;
    }

    this.useEndRegex = useEndRegex;
  }

  /**
   * Configures the start token to be used as a regular expression
   */
  public void setUseStartRegex(boolean useStartRegex)
      throws ExchangeException2 {
    if (useStartRegex) {
      if (compiler == null) {
        compiler = new Perl5Compiler();
        matcher = new Perl5Matcher();
      }
      try {
        startPattern = compiler.compile(startToken);
      } catch (Exception e) {
        throw new ExchangeException2(encodedStrings[14]
            + e.getMessage());
      }
    } else {
      startPattern = null;
    }

    this.useStartRegex = useStartRegex;
  }

  /**
   * Sets number of characters used to determine if start and end regex are
   * found in input.
   */
  public void setBufferSize(int bufferSize) {
    this.bufferSize = bufferSize;
  }

  /**
   * Returns number of characters used to determine if start and end regex are
   * found in input.
   */
  public int getBufferSize() {
    return bufferSize;
  }

  /**
   * Returns whether this exchange is marked as active.
   */
  public boolean isActive() {
    return active;
  }

  /**
   * Sets the character encoding used by this exchange
   * 
   * @param encoding
   *          the encoding format used by this Exchange
   */
  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  /**
   * Returns the character encoding used by this exchange
   * 
   * @return the encoding format used by this Exchange
   */
  public String getEncoding() {
    return encoding;
  }

  static boolean setActive(Exchange obj, boolean active) {
    obj.active = active;
    return active;
  }

  static ChannelManager getManagerOf(Exchange obj) {
    return obj.manager;
  }

  private static char[] decodeChars(String s3) {
    char[] chars = s3.toCharArray();
    if (chars.length == 1) chars[0] ^= 47;
    return chars;
  }

  // XOR-decodes an encoded string constant
  private static String decodeString(char[] chars) {
    char[] chars0 = chars;
    int len0 = chars0.length;
    char[] chars1 = chars0;
    int len1 = len0;
    for (int i0 = 0; i0 < len1; i0++) {
      char[] chars2 = chars1;
      int i1 = i0;
      char c0 = chars2[i1];
      int i2 = i0;
      char c1;
      switch (i2 % 5) {
        case 0:
          c1 = 112;
          break;
        case 1:
          c1 = 51;
          break;
        case 2:
          c1 = 97;
          break;
        case 3:
          c1 = 114;
          break;
        default:
          c1 = 47;
      }
      chars2[i1] = (char) (c0 ^ c1);
    }
    return new String(chars1).intern();
  }

  private static final String[] encodedStrings = {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
  };
}
