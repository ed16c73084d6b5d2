/*
 * Checks an account's phone through a PFAuth authenticator while handling AccountRequests.
 * actualStart attaches the service to the context for AccountRequest and actualStop detaches it,
 * so it answers requests only between those calls. handle reads the account's phone, rejects a
 * missing one, and calls authenticate with the login, code, number and extension. Any failure is
 * logged at FINE and becomes a RequestException. Lifecycle steps are logged at INFO, with messages
 * and the logger name taken from a static table built when the class loads.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.phonefactor.pfsdk.PFAuth;
import net.phonefactor.pfsdk.PFAuthResult;

public class PFService extends AbstractService<EventContext> implements AccountRequestHandler
{
	/**
	 * As built in PFServiceFactory, the authenticator arrives already initialised with the license
	 * directory, password and international-call setting. It is used for every request.
	 */
	private final PFAuth authenticator;
	private final Logger logger;

	/**
	 * The code below reads entries 0 to 10. Entry 5 names the logger, 6 is the RequestException
	 * text, 7 prefixes toString, and 8 and 10 are format patterns that take the context.
	 */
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
		decodeString(decodeChars(""))
	};
	/**
	 * @param authenticator an authenticator to use
	 */
	public PFService(PFAuth authenticator)
	{
		Assert.notNull(authenticator);
		this.authenticator = authenticator;
		logger = java.util.logging.Logger.getLogger(encodedStrings[5]);
		logServiceCreated();
	}

    /**
     * Authenticates user through phone.
     */
    public synchronized boolean handle(AccountRequest request, EventContext context) throws Request.RequestException
    {
        int descriptorCounter = PFServiceDescriptor.counter;
        Account account = request.getAccount();
        try
		{
			Phone phone = account.getPhone();
			assertPhoneValid(phone);
			// authenticate is called with null as its last argument. A result whose
			// getAuthenticated is false is turned into an exception by assertAuthenticated.
			assertAuthenticated(authenticator.authenticate(account.getLogin(), phone.getCode(), phone.getNumber(), phone.getExtension(), null));
		}
		catch (Exception e)
		{
			// Every failure ends here: a null account or phone, a rejected call, or an exception
			// from the SDK. The detail goes only to the FINE log, and the caller gets a
			// RequestException with one fixed message.
			logError(e);
			throw new Request.RequestException(request, encodedStrings[6]);
		}
        if (descriptorCounter != 0)
        {
            int eventCounter = AbstractEvent.counter;
            eventCounter++;
            AbstractEvent.counter = eventCounter;
        }

        // Reached only when authentication succeeded, so true means the request passed this check.
        return true;
    }

    @Override
	public String toString()
	{
		return encodedStrings[7] +
		       authenticator +
		       '}';
	}

	//************************************ service ************************************************

	@Override
	protected void actualStart() throws Exception
	{
		logServiceStarted();
		// The start message is logged before the service is attached, so it comes before any
		// request can arrive. actualStop does the reverse and detaches before logging.
		context.attach(this, AccountRequest.class);
	}

	@Override
	protected void actualStop()
	{
		context.detach(this, AccountRequest.class);
		logServiceStopped();
	}

	@Override
	protected void actualDispose()
	{
		logServiceDisposed();
	}

	//*********************************** private *****************************************************

	private void assertPhoneValid(Phone phone) throws Exception
	{
		if (phone == null)
		{
			throw new Exception(encodedStrings[1]);
		}
	}

	/**
	 * The exception text joins the call status code, the status string and the SDK error message,
	 * so the FINE log shows why the call did not authenticate.
	 */
	private void assertAuthenticated(PFAuthResult result) throws Exception
	{
		if (!result.getAuthenticated())
		{
			throw new Exception(encodedStrings[3] +
			                    result.getCallStatus() +
			                    "" +
			                    result.getCallStatusString() +
			                    encodedStrings[2] +
			                    result.getMessageError());
		}
	}

	//************************************ logging ************************************************

	private void logServiceCreated()
	{
		// Each logging helper checks isLoggable first, so the String.format calls in the start and
		// stop helpers are skipped when INFO is off.
		if (logger.isLoggable(Level.INFO))
		{
			logger.log(Level.INFO, encodedStrings[4]);
		}
	}

	private void logServiceStarted()
	{
		if (logger.isLoggable(Level.INFO))
		{
			logger.log(Level.INFO, String.format(encodedStrings[8], context));
		}
	}

	private void logServiceStopped()
	{
		if (logger.isLoggable(Level.INFO))
		{
			logger.log(Level.INFO, String.format(encodedStrings[10], context));
		}
	}

	private void logServiceDisposed()
	{
		if (logger.isLoggable(Level.INFO))
		{
			logger.log(Level.INFO, encodedStrings[9]);
		}
	}

	private void logError(Exception e)
	{
		if (logger.isLoggable(Level.FINE))
		{
			logger.log(Level.FINE, encodedStrings[0], e);
		}
	}
	/**
	 * Only a one-character input gets an extra XOR with a fixed value; other lengths pass to
	 * decodeString unchanged.
	 */
	private static char[] decodeChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 33;
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5 and interns the
	 * resulting string.
	 */
	private static String decodeString(char[] chars) {
		int i = 0;
		int len = chars.length;
		while (i < len) {
			int key;
			switch (i % 5){
				case 0:
					key = 79;
					break;
				case 1:
					key = 18;
					break;
				case 2:
					key = 126;
					break;
				case 3:
					key = 22;
					break;
				default:
					key = 33;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}
}
