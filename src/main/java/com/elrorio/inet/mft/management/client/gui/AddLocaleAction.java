/*
 * Swing action that adds a new locale entry to a combo box of TaggedProperties. When triggered, it
 * asks the server for available locales through ClientSettingsRequest and sorts them with
 * LocaleLanguageComparator. It drops every locale whose language already matches an entry tag,
 * then offers the rest in a LocaleSelectionDialog. If the user confirms, it appends a
 * TaggedProperties built from the chosen locale, using the first combo entry as a template, and
 * selects it. The combo model must be a DefaultComboBoxModel that holds only TaggedProperties,
 * because both are cast.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientSettingsRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public final class AddLocaleAction extends ContextAction
{
	private static final String nameKey = decode(toChars(""));
	private static final String descriptionKey = decode(toChars(""));
	/**
	 * Set once in the constructor; both the template lookup and the duplicate filtering read its
	 * model.
	 */
	private JComboBox comboBox;

    public AddLocaleAction(EventContext eventContext, JComboBox comboBox)
	{
		super(eventContext, nameKey, descriptionKey);
		Assert.notNull(comboBox);
		this.comboBox = comboBox;
	}

	public void actionPerformed(ActionEvent event)
	{
		DefaultComboBoxModel model = (DefaultComboBoxModel)comboBox.getModel();
		// An empty model stops here because createProperties needs element 0 as its template.
		if (model.getSize() == 0)
		{
			return;
		}
		Locale[] locales = availableLocales();
		LocaleSelectionDialog dialog = new LocaleSelectionDialog(context, locales);
		// confirmDialog returns true on cancel, so true means nothing is added.
		if (confirmDialog(dialog))
		{
			return;
		}
		TaggedProperties entry = createProperties(dialog.getSelectedLocale());
		model.addElement(entry);
		comboBox.setSelectedItem(entry);
	}

	private boolean confirmDialog(LocaleSelectionDialog dialog)
	{
		dialog.setVisible(true);
		dialog.dispose();
		// The result is the canceled flag, read after the dialog has closed.
		return dialog.isCanceled();
	}

	private TaggedProperties createProperties(Locale locale)
	{
		DefaultComboBoxModel model = (DefaultComboBoxModel)comboBox.getModel();
		// The new entry copies from the first entry; its tag is the language code, such as "de"
		// for Locale.GERMAN, and its label is getDisplayName() in the default locale.
		TaggedProperties template = (TaggedProperties)model.getElementAt(0);
		return new TaggedProperties(
            locale.getLanguage(), locale.getDisplayName(), template
        );
	}

	private Locale[] availableLocales()
	{
		// The set orders locales by the comparator, and two locales it ranks equal keep only the
		// first one added.
		SortedSet localeSet = new TreeSet(new LocaleLanguageComparator());
		ClientSettingsRequest source = new ClientSettingsRequest(context);
        Collection locales = Arrays.asList(source.fire().getAvailableLocales());
        localeSet.addAll(locales);
		return removeExistingLocales(localeSet, comboBox.getModel());
	}

	private Locale[] removeExistingLocales(Collection availableLocales, ComboBoxModel model)
	{
		for (int i = 0; i < model.getSize(); i++)
		{
			TaggedProperties entry = (TaggedProperties)model.getElementAt(i);
			for (Iterator it = availableLocales.iterator(); it.hasNext();)
			{
				Locale locale = (Locale)it.next();
				// Matching is by language code only, so fr_CA is dropped when any entry is tagged
				// "fr". The break removes at most one locale per entry.
				if (locale.getLanguage().equals(entry.getTag()))
				{
					it.remove();
					break;
				}
			}
		}
		// The returned array keeps the sorted order of the set.
		return (Locale[])availableLocales.toArray(
            new Locale[availableLocales.size()]
        );
	}

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // Only a one-character input is XORed here; any other length is returned unchanged.
            chars[0] ^= 0x32;
        }
        return chars;
    }

    // Restores a string that is stored in scrambled form.
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            // Each character is XORed with a mask chosen by its position modulo 5. The array is
            // changed in place, and interning makes equal keys share one String.
            switch (i % 5)
            {
                case 0:
                    mask = 112;
                    break;
                case 1:
                    mask = 83;
                    break;
                case 2:
                    mask = 39;
                    break;
                case 3:
                    mask = 110;
                    break;
                default:
                    mask = 50;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
