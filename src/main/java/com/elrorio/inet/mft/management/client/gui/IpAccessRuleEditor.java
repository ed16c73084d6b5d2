/*
 * Form for one IP access rule, with an address mask field, an optional reason field and an
 * allow/deny radio pair joined in a ButtonGroup. getRule builds an IPAccessRule from the current
 * inputs, and setRule loads one into them. isCorrect only checks that the address is not empty;
 * otherwise it shows a Notification and moves focus back to the field. The header shows toString()
 * alongside getTitle().
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class IpAccessRuleEditor extends AccountPanel
{
	private static final String displayNameKey = decode(toChars(""));
	private static final String nameKey = decode(toChars(""));
	private static final String addressLabelKey = decode(toChars(""));
	private static final String reasonLabelKey = decode(toChars(""));
	private static final String allowLabelKey = decode(toChars(""));
	private static final String denyLabelKey = decode(toChars(""));
	private static final String errorTitleKey = decode(toChars(""));
	private static final String emptyMessageKey = decode(toChars(""));
    
    private final JTextField addressField;
    private final JTextField reasonField;
    private final JRadioButton allowButton;
    private final JRadioButton denyButton;

    /**
     * Width in columns, shared by both text fields.
     */
    private static final int fieldColumns = 15;

    public IpAccessRuleEditor(EventContext context)
	{
		super(context, new GridBagPanel());

		// content is the GridBagPanel passed to super, which is what makes this cast valid.
		GridBagPanel main = (GridBagPanel)content;
		
		addressField = new JTextField(fieldColumns);
		// The address uses a MarkedLabel while the reason uses a plain JLabel; only the address is
		// checked in isCorrect.
		main.addLine(new MarkedLabel(new StringResource(
            this.context, addressLabelKey
        ).toString()), addressField);

		reasonField = new JTextField(fieldColumns);
		main.addLine(new JLabel(new StringResource(
            this.context, reasonLabelKey
        ).toString()), reasonField);

		// The group keeps allow and deny mutually exclusive.
		ButtonGroup allowButtonGroup = new ButtonGroup();

		allowButton = new JRadioButton(new StringResource(
            this.context, allowLabelKey
        ).toString());
		main.addLine(allowButton);
		allowButtonGroup.add(allowButton);
		// Allow is preselected, so a new rule defaults to allowing.
		allowButton.setSelected(true);

		denyButton = new JRadioButton(new StringResource(
            this.context, denyLabelKey
        ).toString());
		main.addLine(denyButton);
		allowButtonGroup.add(denyButton);
		// The header is set after every field exists, using the display name and the title.
		header.setText(toString(), getTitle());
	}

	public String getTitle()
	{
		return new StringResource(context, nameKey).toString();
	}
	
	public IPAccessRule getRule()
	{
		// Field text is passed to IPAccessRule as typed.
		String host = addressField.getText();
		String reason = reasonField.getText();
		boolean allow = allowButton.isSelected();
		return new IPAccessRule(host, reason, allow);
	}
	
	public void setRule(IPAccessRule rule)
	{
		addressField.setText(rule.getAddressMask());
		reasonField.setText(rule.getReason());
		// One of these two calls passes true, and selecting that button makes the group deselect
		// the other.
		allowButton.setSelected(rule.isAllowed());
		denyButton.setSelected(!rule.isAllowed());
	}
	
	public boolean isCorrect()
	{
		try
		{
			// notEmpty throws VerificationException when the field is empty, carrying the message
			// for the given key.
			ComponentVerifier.notEmpty(addressField, emptyMessageKey);
			return true;
		}
		catch (VerificationException exception)
		{
			Notification notification = new Notification(
                context, 
                errorTitleKey, 
                exception.getMessage());
			notification.show();
			// The component carried by the exception gets focus so the user can correct it.
			exception.getComponent().requestFocus();
		}
		return false;
	}

	@Override
	public String toString()
	{
		// This text also serves as the header's first argument in the constructor.
		return new StringResource(context, displayNameKey).toString();
	}

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // Only a one-character input is XORed here.
            chars[0] ^= 0x50;
        }
        return chars;
    }

    // Restores a string that is stored in scrambled form.
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            // The mask repeats every five characters, and the result is interned.
            switch (i % 5)
            {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 68;
                    break;
                case 2:
                    mask = 67;
                    break;
                case 3:
                    mask = 3;
                    break;
                default:
                    mask = 80;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
