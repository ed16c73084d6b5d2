/*
 * Completes a login only after a password request and a public key request for the same username
 * have both passed on one connection. Each request clears its own pending attribute in the
 * ServiceContext and verifies its credential by posting a request. It then checks the other
 * request's pending attribute. If that names the same user, it removes it, stores account, group
 * and root, and calls handleSwitch; otherwise it records the username under its own attribute and
 * replies.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Request.RequestException;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

/**
 * This class handles username/password and public key authentication requests. A login completes once both a
 * password and a public key have been verified.
 */

public class SecureLoginHandler extends AbstractHandlerSet
{
  /**
   * Names the user whose key check passed while the password check is still outstanding.
   */
  private static final String pendingKeyAttribute = xorDecode(toXorChars(""));
  /**
   * Names the user whose password passed while the key check is still outstanding.
   */
  private static final String pendingPasswordAttribute = xorDecode(toXorChars(""));

  private static final String[] strings =
  {
    xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
  };

  /**
   * The second entry is the same string as strings[0], which is also written into the signed data.
   */
  private static final String[] responseMessages =
  {
    xorDecode(toXorChars("")), strings[0],
  };

  public SecureLoginHandler(String serviceName)
  {
    super(serviceName);
  }

  /** Dispatches an authentication request by its type. **/

  public void onStatus(AbstractArgsCommand status)
  {
    ServiceContext context = status.getContext();
    // Runs before dispatch. Request types other than AuthEvent and HostKeyMessage get sendHandlers
    // with false and no verification.
    initAttribute(context);
    if (status instanceof AuthEvent)
      handlePasswordRequest((AuthEvent)status);
    else if (status instanceof HostKeyMessage)
      handleKeyRequest((HostKeyMessage)status);
    else
      sendHandlers(context, responseMessages, false);
    status.setHandled();
  }

  private void handlePasswordRequest(AuthEvent event)
  {
    ServiceContext context = event.getContext();

    context.removeAttribute(pendingPasswordAttribute);

    String username = event.getFirstText();
    String password = event.getUsername();

    PathRequest request = null;
    try
    {
      // A non-null getPassword() result goes straight to handleMulti with strings[3], and no
      // PathRequest is posted.
      if (event.getPassword() != null)
        handleMulti(context, username, responseMessages, strings[3]);
      else
      {
        String from = context.getConnection().getRemoteAddress();
        request = context.post(new PathRequest(username, password, from));
        Object keyUser = context.getAttribute(pendingKeyAttribute);
        // A null attribute never equals the username, so the first factor to arrive always ends up
        // on the pending branch.
        if (!username.equals(keyUser))
        {
          context.setAttribute(pendingPasswordAttribute, username);
          sendHandlers(context, responseMessages, true);
        }
        else
        {
          context.removeAttribute(pendingKeyAttribute);

          UserAttributes.setAccount(request.getAccount(), context);
          UserAttributes.setGroup(request.getGroup(), context);
          UserAttributes.setUserRoot(request.getEntry(), context);

          handleSwitch(context, username, event.getSecondText());
        }
      }
    }
    catch (Exception e)
    {
      // Any exception, including a failed post, is answered with its message through handleMulti;
      // the finally block still marks the event handled.
      handleMulti(context, username, responseMessages, e.getMessage());
    }
    finally
    {
      event.setHandled();
    }
  }

  private void handleKeyRequest(HostKeyMessage event)
  {
    ServiceContext context = event.getContext();

    context.removeAttribute(pendingKeyAttribute);

    String username = event.getFirstText();
    String serviceName = event.getSecondText();

    PublicKeyAuthRequest request = null;
    try
    {
      // Handlers turn the raw key bytes into a PublicKey. dispatch throws HandleException when
      // none sets a key, and that exception ends in one of the catch blocks below.
      PublicKey publicKey = new HostKeyEvent(context, event.getIdentityString(), event.getSignature()).dispatch()
        .getPublicKey();

      request = context.post(new PublicKeyAuthRequest(username, publicKey));
      byte[] signature = event.getOptionalData();
      // Without signature bytes, only a Packet2 reply is sent and no attribute is set, so such a
      // request never completes a login.
      if (signature == null)
        beginSession(context, event);
      else
      {
        byte[] params = buildSignatureData(context, username, serviceName, event.getIdentity(),
          event.getSignature());

        // Runs before any attribute is set, so a failed check leaves no pending key entry.
        new KeyExchange2(context, params, signature, publicKey).dispatch();

        Object pending = context.getAttribute(pendingPasswordAttribute);
        if (!username.equals(pending))
        {
          context.setAttribute(pendingKeyAttribute, username);
          sendHandlers(context, responseMessages, true);
        }
        else
        {
          context.removeAttribute(pendingPasswordAttribute);

          UserAttributes.setAccount(request.getAccount(), context);
          UserAttributes.setGroup(request.getGroup(), context);
          UserAttributes.setUserRoot(request.getTarget(), context);

          handleSwitch(context, username, event.getSecondText());
        }
      }
    }
    catch (RequestException e)
    {
      handleMulti(context, username, responseMessages, e.getMessage());
    }
    catch (Throwable t)
    {
      // Errors that are not a RequestException get reportError with code 11 and strings[2] instead
      // of the exception message.
      reportError(context, 11, strings[2]);
    }
    finally
    {
      event.setHandled();
    }
  }

  // Builds the data over which the client's signature is checked.
  private byte[] buildSignatureData(ServiceContext context, String username, String serviceName,
    byte[] identityBytes, byte[] keyBytes)
    throws Exception
  {
    // Fields are appended in a fixed order: session user bytes, the byte 50, username, service
    // name, strings[0], a true flag, identity bytes, then key bytes. Any change alters the data
    // KeyExchange2 checks the signature against.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ByteArrayCodec.writeBytes(SessionAttributes3.getUser(context), bytes);
    UnsignedByte.writeByte(50, bytes);
    ByteArrayCodec.writeString(username, strings[1], bytes);
    ByteArrayCodec.writeString(serviceName, strings[1], bytes);
    ByteArrayCodec.writeString(strings[0], strings[1], bytes);
    BooleanValue.writeBool(true, bytes);
    ByteArrayCodec.writeBytes(identityBytes, bytes);
    ByteArrayCodec.writeBytes(keyBytes, bytes);
    return bytes.toByteArray();
  }

  private void beginSession(ServiceContext context, HostKeyMessage event)
  {
    // Sends the identity string and key bytes back through a Packet2 frame without posting any
    // authentication result.
    new Packet2(context, event.getIdentityString(), event.getSignature()).toFrame().send();
  }

  private static char[] toXorChars(String string)
  {
    char[] chars = string.toCharArray();
    if (chars.length == 1)
    {
      chars[0] = (char)(chars[0] ^ 0x1A);
    }
    return chars;
  }


  // Decodes an obfuscated string constant with a repeating five-byte XOR key.
  private static String xorDecode(char[] chars)
  {
    char[] result = chars;
    for (int k = 0, len = result.length; k < len; k++)
    {
      char c;
      switch (k % 5)
      {
        default:
          c = (char)(result[k] ^ 0x1A);
        break;

        case 0:
          c = (char)(result[k] ^ 0x3C);
        break;

        case 1:
          c = (char)(result[k] ^ 0x06);
        break;

        case 2:
          c = (char)(result[k] ^ 0x73);
        break;

        case 3:
          c = (char)(result[k] ^ 0x1B);
        break;
      }
      result[k] = c;
    }
    return new String(result).intern();
  }
}
