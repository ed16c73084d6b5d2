/*
 * Edits the parameters of one workflow action class as a scrollable column of property editors.
 * The editors are built lazily by reset. It instantiates the action class to read its property
 * descriptors, then dispatches a PropertyEditEvent per descriptor to obtain an editor. load,
 * getActionContext, setActionContext and isCorrect all call reset first, so the editors exist
 * whichever of them runs first. Values leave as an ActionContext keyed by editor name and come
 * back by matching parameter names to editors.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ActionPropertiesPanel extends AbstractVerifiablePanel
{
	/**
	 * Title of the notification shown when an editor fails verification.
	 */
	private static final String errorTitle;
	private final Class actionClass;
	private final JPanel propertiesPanel;
	/**
	 * Null until the first reset. After that it is never rebuilt, so descriptors are read only
	 * once per panel.
	 */
	private PropertyEditor[] propertyViews;
	private final Logger logger;

	static
	{
		errorTitle = decodeString(decodeChars(""));
	}

    private static final String[] strings = {
        /* 0 */ decodeString(decodeChars("")),
        /* 1 */ decodeString(decodeChars("")),
        /* 2 */ decodeString(decodeChars("")),
        /* 3 */ decodeString(decodeChars("")),
        /* 4 */ decodeString(decodeChars("")),
        /* 5 */ decodeString(decodeChars("")),
        /* 6 */ decodeString(decodeChars("")),
        /* 7 */ decodeString(decodeChars("")),
        /* 8 */ decodeString(decodeChars("")),
        /* 9 */ decodeString(decodeChars(""))
    };

	public ActionPropertiesPanel(EventContext context, Class actionClass, boolean editable)
	{
		super(context, editable);
		// A null action class fails here, before any component is built.
		Assert.notNull(actionClass);
		this.actionClass = actionClass;
		setLayout(new BorderLayout());
		propertiesPanel = createPanel();
		add(new JScrollPane(propertiesPanel), strings[1]);
		logger = Logger.getLogger(strings[0]);
	}

	@Override
	public void reset()
	{
		// This guard makes reset a one-time initializer; later calls neither rebuild editors nor
		// clear their values.
		if (propertyViews == null)
		{
			propertyViews = createPropertyViews();
			propertiesPanel.add(UITools.createVerticalPanel(propertyViews), strings[7]);
			// Marks the layout invalid because the editors are added after construction.
			invalidate();
		}
	}

	@Override
	public void load()
	{
		reset();
		for (int i = 0; i < propertyViews.length; i++)
			propertyViews[i].resetToDefault();
	}

	@Override
	public ActionContext getActionContext()
	{
		reset();
		ActionContext actionContext = new ActionContext();
		actionContext.setActionClass(actionClass);
		// Each editor contributes one parameter under its name, so two editors with the same name
		// leave only the later value.
		for (int i = 0; i < propertyViews.length; i++)
		{
			PropertyEditor editor = propertyViews[i];
			actionContext.setParameter(editor.getName(), editor.getValue());
		}
		return actionContext;
	}

	@Override
	public void setActionContext(ActionContext actionContext)
	{
		reset();
		// Rejects a context that was built for a different action class.
		Assert.areEqual(actionContext.getActionClass(), actionClass, strings[6]);
		String[] parameters = actionContext.getParameters();
		for (int i = 0; i < parameters.length; i++)
		{
			String parameter = parameters[i];
			PropertyEditor propertyEditor = findPropertyView(parameter);
			// Parameters with no matching editor are skipped without any message.
			if (propertyEditor != null) propertyEditor.setValue(actionContext.getParameter(parameter));
		}
	}

	/**
	 * Verifies the editors in order and stops at the first failure, showing its message and
	 * returning false. With no editors it returns true.
	 */
	public boolean isCorrect()
	{
		reset();
		try
		{
			for (int i = 0; i < propertyViews.length; i++)
				propertyViews[i].verify();
			return true;
		}
		catch (VerificationException e)
		{
			new Notification(context, errorTitle, e.getMessage()).show();
			return false;
		}
	}

	@Override
	public String toString()
	{
		String action = actionClass.getName();
		// Cuts the class name at a marker and applies two regex replacements from the string table
		// to form the display text.
		return action.substring(action.lastIndexOf("") + 1).replaceAll(strings[5], strings[3]).replaceAll(strings[4],
		    strings[2]);
	}

	private PropertyEditor[] createPropertyViews()
	{
		PropertyDescriptor[] propertyDescriptors = readPropertyDescriptors();
		List propertyEditors = new ArrayList();
		for (int i = 0; i < propertyDescriptors.length; i++)
		{
			PropertyDescriptor descriptor = propertyDescriptors[i];
			try
			{
				PropertyEditEvent propertyEditEvent = new PropertyEditEvent(context, descriptor);
				// If no handler supplies an editor, the HandleException is caught below and the
				// property is logged and left out.
				PropertyEditor propertyEditor = propertyEditEvent.dispatch().getEditor();
				propertyEditors.add(propertyEditor);
				// The editor is already in the list, so a HandleException from configureProperty
				// logs a warning but keeps the editor.
				configureProperty(descriptor, propertyEditor);
			}
			catch (HandleException e)
			{
				logger.log(Level.WARNING, strings[9] + descriptor + strings[8]);
			}
		}
		return (PropertyEditor[]) propertyEditors.toArray(new PropertyEditor[propertyEditors.size()]);
	}

	private PropertyDescriptor[] readPropertyDescriptors()
	{
		try
		{
			// If the action cannot be created or is not an AbstractAction, or its descriptors are
			// null, the result is an empty array and the panel shows no editors.
			PropertyDescriptor[] descriptors = ((AbstractAction) actionClass.newInstance()).getPropertyDescriptors();
			return descriptors != null ? descriptors : new PropertyDescriptor[0];
		}
		catch (Exception e)
		{
			return new PropertyDescriptor[0];
		}
	}

	private JPanel createPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(UITools.createRecommendedBorder());
		return panel;
	}

	/**
	 * Linear search by editor name; the first match wins, and null means no match.
	 */
	private PropertyEditor findPropertyView(String name)
	{
		for (int i = 0; i < propertyViews.length; i++)
		{
			PropertyEditor editor = propertyViews[i];
			if (editor.getName().equals(name)) return editor;
		}
		return null;
	}

    /**
     * XORs each char with one of five fixed chars chosen by index modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] crypted) {
        for (int i = 0, $length = crypted.length; i < $length; i++) {
            crypted[i] ^= (i % 5 == 0 ? 's' : i % 5 == 1 ? '/' : i % 5 == 2 ? '\u0016' : i % 5 == 3 ? 't' : 'e');
        }
        return new String(crypted).intern();
    }
    
    private static char[] decodeChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'e';
        }
        return chars;
    }
}
