/*
 * Supplies the panel for this option. On construction it logs one INFO message and binds itself in
 * the EventContext as the handler for PanelEvent. Each handled event gets a fresh NoneServicePanel
 * wired to a new NoneServicePresenter.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.PanelEvent;
import com.elrorio.inet.mft.QuotaEventHandler;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NoneServicePanelFactory implements QuotaEventHandler
{
	/**
	 * Entry 1 is the logger name and entry 0 is the message the constructor logs.
	 */
	private static final String[] encodedStrings = {
		decode(keyChars("")),
		decode(keyChars(""))
	};

	public NoneServicePanelFactory(EventContext context)
	{
		Logger.getLogger(encodedStrings[1]).log(Level.INFO, encodedStrings[0]);
		context.bind(PanelEvent.class, this);
	}

	public void handle(PanelEvent event)
	{
		event.setPanel(new NoneServicePanel(new NoneServicePresenter()));
	}
	
	/**
	 * Only a one-character literal gets an extra XOR with a fixed value before decode. decode then
	 * XORs every character with a key chosen by index modulo 5 and interns the result.
	 */
	private static char[] keyChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x25);
		}
		return chars;
	}

	private static String decode(char[] chars) {
		int i = 0;
		for (int j = chars.length; i < j; i++) {
			int v;
			switch (i % 5) {
			case 0:
				v = 126;
				break;
			case 3:
				v = 96;
				break;
			case 1:
				v = 11;
				break;
			case 2:
				v = 55;
				break;
			default:
				v = 37;
			}
			chars[i] = ((char) (chars[i] ^ v));
		}

		return (new String(chars)).intern();
	}
}
