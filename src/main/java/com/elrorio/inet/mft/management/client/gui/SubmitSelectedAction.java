/*
 * An action that reads the target item's description and runs a ConnectTask with it and the item's
 * domain name until the task finishes, then saves the description. Any failure along the way is
 * reported as an ErrorEvent on the context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class SubmitSelectedAction extends ContextAction {

	private final DomainTreeItem target;

	
	public SubmitSelectedAction(EventContext context, DomainTreeItem target) {
		super(context, strings[0], strings[1]);
		
		Assert.notNull(target);
		
		this.target = target;
	}

	
	@Override
	public void actionPerformed(ActionEvent e) {
		String activeServerName = target.getDomain();
		
		try {
			// saveDescription runs only if neither reading the description nor the task threw.
			new ConnectTask(context, target.readDescription(), activeServerName).runAndWait();
			target.saveDescription();
		}
		catch (Throwable t) {
			new ErrorEvent(context, t, true).fire();
		}
	}

    private static final String[] strings;
    static {
        String[] objArr = new String[2];
        objArr[0] = decode(toChars(""));
        objArr[1] = decode(toChars(""));
        strings = objArr;
    }

    /**
     * A one-character input gets an extra XOR with the key that decode applies at positions 4, 9,
     * 14 and so on.
     */
    private static char [] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0012';
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char [] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    ch = (char) (ch ^ '\u0041');
                    break;
                case 1:
                    ch = (char) (ch ^ '\u0014');
                    break;
                case 2:
                    ch = (char) (ch ^ '\u0077');
                    break;
                case 3:
                    ch = (char) (ch ^ '\u0056');
                    break;
                default:
                    ch = (char) (ch ^ '\u0012');
                    break;
            }
            chars[i] = ch;
        }
        return new String(chars).intern();
    }
}
