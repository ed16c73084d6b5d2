/*
 * Handles login requests on a service context. onStatus routes an AuthEvent to a path lookup and a
 * HostKeyMessage to public-key handling, answers anything else with defaultErrors, and marks the
 * request handled. On success both paths store the account, group and user root in UserAttributes
 * before calling handleSwitch, and failures go to handleMulti or reportError. A host key message
 * without optional data only gets a key response packet. With optional data, a body is built and
 * dispatched with that data and the public key in a KeyExchange2 event before the attributes are
 * set.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Request;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class KeyExchangeHandler extends AbstractHandlerSet {

  // Fields

  private static final String defaultErrors[];

  /**
   * strings[1] is used twice: it is the second default error and is also written into the key
   * body.
   */
  private static final String strings[] = {
    decryptString(prepareChars("")),
    decryptString(prepareChars("")),
    decryptString(prepareChars("")),
    decryptString(prepareChars(""))
  };

  static {
    defaultErrors = new String[] {
      decryptString(prepareChars("")),
      strings[1]
    };
  }

  // Constructors

  /**
   * Create a new KeyExchangeHandler object.
   *
   * @param name a String object.
   */
  public KeyExchangeHandler(String name) {
    super(name);
  }

  // Public

  /**
   * Handles an <b>AuthEvent</b> or a <b>HostKeyMessage</b>; any other
   * request is answered with the default errors.
   * 
   * @param request the request to handle.
   */
  public void onStatus(AbstractArgsCommand request) {
    ServiceContext context = request.getContext();
    // initAttribute runs before the type checks, so every request goes through it, including ones
    // that match neither type.
    initAttribute(context);
    if (request instanceof AuthEvent) {
      handleSimpleRequest((AuthEvent) request);
    }
    else if (request instanceof HostKeyMessage) {
      handleKeyRequest((HostKeyMessage) request);
    }
    else {
      sendHandlers(context, defaultErrors, false);
    }
    // This marks the request handled whichever branch ran. Both helper methods also mark their
    // event handled in their finally blocks.
    request.setHandled();
  }

  private void handleSimpleRequest(AuthEvent event) {
    ServiceContext context = event.getContext();
    String login = event.getFirstText();
    String username = event.getUsername();
    try {
      // Only an event without a password takes the lookup path. An event with a password is
      // answered through handleMulti with strings[0], and no lookup is done.
      if (event.getPassword() == null) {
        // The posted request returns a response whose account, group and entry are stored first,
        // so handleSwitch runs with the user attributes already set.
        PathRequest response = context.post(new PathRequest(login, username, context.getConnection().getRemoteAddress()));
        UserAttributes.setAccount(response.getAccount(), context);
        UserAttributes.setGroup(response.getGroup(), context);
        UserAttributes.setUserRoot(response.getEntry(), context);
        handleSwitch(context, login, event.getSecondText());
      }
      else {
        handleMulti(context, login, defaultErrors, strings[0]);
      }
    }
    catch (Exception e) {
      // Any exception from the lookup, the attribute setting or handleSwitch is reported through
      // handleMulti with its message, which may be null.
      handleMulti(context, login, defaultErrors, e.getMessage());
    }
    finally {
      event.setHandled();
    }
  }

  private void handleKeyRequest(HostKeyMessage message) {
    ServiceContext context = message.getContext();
    String name = message.getFirstText();
    String handlerName = message.getSecondText();
    try {
      // The public key comes from dispatching a HostKeyEvent built from the identity string and
      // signature. The auth request is posted before the optional-data check, so an exception from
      // the post skips both branches.
      HostKeyEvent hostKeyEvent = new HostKeyEvent(context, message.getIdentityString(), message.getSignature());
      PublicKey publicKey = hostKeyEvent.dispatch().getPublicKey();
      PublicKeyAuthRequest authRequest = new PublicKeyAuthRequest(name, publicKey);
      PublicKeyAuthRequest authResponse = context.post(authRequest);
      // Without optional data, only a key response is sent, and the user attributes and
      // handleSwitch are skipped.
      if (message.getOptionalData() == null) {
        sendKeyResponse(context, message);
      }
      else {
        byte[] body = buildKeyBody(context, name, handlerName, message.getIdentity(), message.getSignature());
        // The account, group and target from authResponse are stored only after this dispatch
        // returns, so an exception here leaves them unset.
        new KeyExchange2(context, body, message.getOptionalData(), publicKey).dispatch();
        UserAttributes.setAccount(authResponse.getAccount(), context);
        UserAttributes.setGroup(authResponse.getGroup(), context);
        UserAttributes.setUserRoot(authResponse.getTarget(), context);
        handleSwitch(context, name, message.getSecondText());
      }
    }
    catch (Request.RequestException e) {
      // A Request.RequestException passes its message to handleMulti. Every other Throwable is
      // reported with the fixed code 11 and strings[3].
      handleMulti(context, name, defaultErrors, e.getMessage());
    }
    catch (Throwable t) {
      reportError(context, 11, strings[3]);
    }
    finally {
      message.setHandled();
    }
  }

  private byte[] buildKeyBody(ServiceContext context, String name, String handlerName, byte[] identity, byte[] signature)
      throws Exception {
    // Field order in the body is: the user bytes from SessionAttributes3, the byte 50, name,
    // handlerName, strings[1], a true flag, identity, then signature. strings[2] is passed with
    // each string write.
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    ByteArrayCodec.write(SessionAttributes3.getUser(context), stream);
    UnsignedByte.writeByte(50, stream);
    ByteArrayCodec.writeString(name, strings[2], stream);
    ByteArrayCodec.writeString(handlerName, strings[2], stream);
    ByteArrayCodec.writeString(strings[1], strings[2], stream);
    BooleanValue.writeFlag(true, stream);
    ByteArrayCodec.write(identity, stream);
    ByteArrayCodec.write(signature, stream);
    return stream.toByteArray();
  }

  private void sendKeyResponse(ServiceContext context, HostKeyMessage message) {
    Packet2 packet = new Packet2(context, message.getIdentityString(), message.getSignature());
    packet.toFrame().transmit();
  }

  // Private

  private static char[] prepareChars(String s) {
     char[] chars = s.toCharArray();
     if (chars.length == 1) chars[0] ^= 0x51;
     return chars;
  }

  // Removes the XOR mask from a string constant.
  private static String decryptString(char[] chars) {
     int len = chars.length;
     // result is the same array as chars, so the input is changed in place, and the key cycles by
     // index mod 5 before the string is interned.
     char[] result = chars;
     for (int i = 0; i < len; i++) {
        result[i] ^= (i % 5) == 0 ? 0x32 :
                     (i % 5) == 1 ? 0x0e :
                     (i % 5) == 2 ? 0x40 :
                     (i % 5) == 3 ? 0x79 :
                                    0x51;
     }
     return (new String(result)).intern();
  }

}
