/*
 * Converts a TransportAddressRequest to and from a two-token stream form: the command name
 * followed by the address text. write emits the name from getName() and then the address formatted
 * by TransportAddressCodec. read takes one token, returns null if it does not match the name, and
 * otherwise parses the next token into a TransportAddress and wraps it in a new request bound to
 * the given context. Both directions pass labels[0] to every token call, and both rethrow
 * ProtocolException2 as IOException.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.IOTools;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of the message codec interface for the address message class.
 *
 */
public final class AddressMessageCodec implements MessageCodec {
	@Override
    public String getName() {
		return labels[1];
	}	

	@Override
    public Class getMessageClass() {
		return TransportAddressRequest.class;
	}

	@Override
    public String getHelp() {
		return labels[2];
	}

	@Override
    public boolean isFeature() {
		return true;
	}

	@Override
    public void write(BaseRequest message, OutputStream output) throws IOException {
		TransportAddressRequest request = (TransportAddressRequest)message;
		// The name token goes out first so that read can match it before it parses any address;
		// only the last flag differs from the address token's call.
		ProtocolIO.writeToken(getName(), labels[0], false, false, output);
		try {
			ProtocolIO.writeToken(new TransportAddressCodec().format(request.getAddress()), labels[0], false, true, output);
		}
		catch (ProtocolException2 ex) {
			// Rethrown through IOTools so callers of write only have to handle IOException.
			throw IOTools.ioException(ex);
		}
	}

	@Override
    public BaseRequest read(ServiceContext context, InputStream input) throws IOException {
		String command = ProtocolIO.readToken(input, false, labels[0]);
		
		// The match ignores case. A different command gives null rather than an exception, and the
		// address token is then never read.
		if (!command.equalsIgnoreCase(getName())) {
			return null;
		}

		try {
			String addressText = ProtocolIO.readToken(input, true, labels[0]);
			TransportAddress address = new TransportAddressCodec().parse(addressText);
			return new TransportAddressRequest(context, address);
		}
		catch (ProtocolException2 ex) {
			throw IOTools.ioException(ex);
		}
	}

	/**
	 * Index 0 is passed to every token read and write, index 1 is the command name and index 2 is
	 * the help text.
	 */
	private static final String[] labels = new String[] {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))};

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 8);
		}

		return chars;
	}

	// Reverses the per-position XOR applied to the string constants.
	private static String fromXorChars(char[] chars) {
		int p = 0;
		// p is incremented in the switch and reduced mod 5 after each step, so the five keys
		// repeat: characters 0, 5 and 10 all use the first key.
		for (int i = 0, len = chars.length; i < len; i++, p %= 5) {
			switch (p++) {
				case 0:
					chars[i] = (char) (chars[i] ^ 71);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 2);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 62);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 26);
					break;
				case 4:
					chars[i] = (char) (chars[i] ^ 8);
					break;
			}
		}

		// Interning lets equal results share one String instance.
		return new String(chars).intern();
	}
}
