package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.inet.message.ErrorFactory;
import com.elrorio.inet.message.InetException;
import com.elrorio.inet.message.MessageException;
import com.elrorio.inet.message.ProtocolSession;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * Validates a name against a protocol session and stores the data returned
 * for it.
 */
public class NamedResponder implements Validator2 {
  protected String name;
  protected byte[] data;

  private static final String decodedString = decodeString(toXorChars(""));

  /**
   * Returns the name of the object.
   *
   * @return the name of the object
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the name of the object.
   *
   * @param name the name to set, cannot be <code>null</code>,
   *             cannot be empty
   */
  public void setName(String name) {
    Assert.isValidString(name);
    this.name = name;
  }

  /**
   * Returns a decoded version of the current data.
   *
   * @param encoding the encoding name to use
   * @return a decoded version of the current data
   */
  public String decode(String encoding) {
    return StringTools.decode(data, encoding);
  }

  /**
   * Determines whether or not a name has been set.
   *
   * @return <code>true</code> if a name has been set, otherwise
   * <code>false</code>
   */
  public boolean isValid() {
    return (name != null);
  }

  /**
   * Executes the validation of the current object: the name is sent to the
   * session and the data of the first returned name is stored.
   *
   * @param session the session to validate against
   * @throws com.elrorio.inet.message.InetException if the response does not
   * hold any names
   */
  public void validate(ProtocolSession session) throws InetException {
    Assert.isValidState(isValid(), decodedString);
    data = null;

    BaseResponse otr = createRequest();
    BaseResponse otd = session.execute(otr);

    if (!hasNames(otd)) {
      throw createFailure(otr, otd);
    }
    storeNames(otd);
  }

  /**
   * Creates the request message to submit to validate the name.
   *
   * @return the request message
   */
  protected BaseResponse createRequest() {
    return new PathCommand(name);
  }

  /**
   * Checks whether the message is a <code>NameListMessage</code> holding at
   * least one name.
   *
   * @param message the message to check
   * @return <code>true</code> if the response is valid, otherwise
   * <code>false</code>
   */
  protected boolean hasNames(BaseResponse message) {
    return (message.getClass().equals(NameListMessage.class) &&
      ((NameListMessage) message).getNames().length > 0);
  }

  /**
   * Stores the data of the first name in the response.
   *
   * @param message the message to parse
   */
  protected void storeNames(BaseResponse message) {
    this.data = ((NameListMessage) message).getNames()[0].getBytes();
  }

  /**
   * Creates the exception describing a failed validation.
   *
   * @param request  the initial request message
   * @param response the response message
   * @return the exception to throw
   */
  protected InetException createFailure(BaseResponse request, BaseResponse response) {
    if (response.getClass().equals(CodeMessage.class)) {
      return ErrorFactory.toResponseException(((CodeMessage) response), name);
    }
    return new MessageException(request, response);
  }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 16);
        }
        return chars;
    }

    // XOR with a key that cycles over five values
    private static String decodeString(char[] chars) {
        char[] obfuscatedStringChars = chars;
        int length = obfuscatedStringChars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 25; break;
                case 1: key = 39; break;
                case 2: key = 48; break;
                case 3: key = 121; break;
                default: key = 16; break;
            }
            obfuscatedStringChars[i] = (char)(obfuscatedStringChars[i] ^ key);
        }
        return (new String(obfuscatedStringChars)).intern();
    }
}
