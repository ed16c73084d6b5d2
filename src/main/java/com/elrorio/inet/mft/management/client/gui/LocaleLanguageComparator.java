package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders Locale objects by their language names as shown in the default locale.
 */
class LocaleLanguageComparator implements Comparator {

	LocaleLanguageComparator(
	)
	{
		super();
	}

	public int compare(
		Object o1,
		Object o2)
	{
		// Any argument that is not a Locale fails this cast with ClassCastException.
		return compareDisplayLanguages((Locale)o1, (Locale)o2);
	}

	public int compareDisplayLanguages(
		Locale first,
		Locale second)
	{
		// String.compareTo compares character codes, so the order is case-sensitive rather than
		// following any locale's collation rules.
		return first.getDisplayLanguage().compareTo(second.getDisplayLanguage());
	}
}
