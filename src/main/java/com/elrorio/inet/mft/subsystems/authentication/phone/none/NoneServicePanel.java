/*
 * Swing panel for a phone-authentication option that holds no input of its own. It forwards init
 * and submit to a NoneServiceView$Listener and passes itself as the view. Its ProgressBarDialog is
 * returned as operationView, so the listener can run long tasks with progress shown over this
 * panel. The Resources lookup, the dialog key and the component name all come from a static string
 * table built when the class loads.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.MftException;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneAuthenticationPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.longtask.LongTaskView;
import com.elrorio.util.gui.tools.longtask.ProgressBarDialog;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class NoneServicePanel extends JPanel implements NoneServiceView, PhoneAuthenticationPanel.JComponentSubview
{
	private final NoneServiceView$Listener listener;

	private final Resources resources;

	/**
	 * Created once in the constructor with this panel as its owner, and the same dialog is
	 * returned on every operationView call.
	 */
	private final LongTaskView operationView;
	/**
	 * Filled during class initialisation through keyChars and then decode. The constructor and
	 * getSubmitTaskTitle read entries 0 to 3, so the array must keep at least four entries in this
	 * order.
	 */
	private static final String[] encodedStrings = {
		decode(keyChars("")),
		decode(keyChars("")),
		decode(keyChars("")),
		decode(keyChars("")),
	};

	public NoneServicePanel(NoneServiceView$Listener listener)
	{
		boolean enabled = NoneServicePresenter.enabled;
		Assert.notNull(listener);
		this.listener = listener;
		this.resources = new Resources(encodedStrings[0]);
		operationView = new ProgressBarDialog(this, resources, encodedStrings[1]);
		setName(encodedStrings[2]);
		if (enabled)
		{
			int counter = AbstractEvent.counter;
			counter++;
			AbstractEvent.counter = counter;
		}
	}

	public String getSubmitTaskTitle()
	{
		return resources.getString(encodedStrings[3]);
	}

	public LongTaskView operationView()
	{
		return operationView;
	}

	/**
	 * The listener decides from the descriptor whether this panel applies. NoneServicePresenter
	 * answers true only for a null descriptor.
	 */
	public boolean init(ServiceDescriptor descriptor)
	{
		return listener.onInit(this, descriptor);
	}

	/**
	 * Any exception from the listener, checked or unchecked, is wrapped in MftException, so
	 * callers see a single exception type. On success NoneServicePresenter returns null here.
	 */
	public ServiceDescriptor submit(EventContext context, String serviceName, ServiceDescriptor oldDescriptor)
	        throws MftException
	{
		try
		{
			return listener.onSubmit(this, context, serviceName, oldDescriptor);
		}
		catch (Exception e)
		{
			throw new MftException(e);
		}
	}

	/**
	 * @see PhoneAuthenticationPanel.JComponentSubview#asJComponent()
	 */
	public JComponent asJComponent()
	{
		return this;
	}
	/**
	 * Turns the literal into a char array. Only a one-character literal gets an extra XOR with a
	 * fixed value; other lengths go to decode unchanged.
	 */
	private static char[] keyChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x1D);
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5, so the key pattern
	 * repeats every five characters, then interns the resulting string.
	 */
	private static String decode(char[] chars) {
		int i = 0;
		for (int j = chars.length; i < j; i++) {
			int v;
			switch (i % 5) {
			case 0:
				v = 21;
				break;
			case 3:
				v = 43;
				break;
			case 1:
				v = 97;
				break;
			case 2:
				v = 17;
				break;
			default:
				v = 29;
			}
			chars[i] = ((char) (chars[i] ^ v));
		}

		return (new String(chars)).intern();
	}
}
