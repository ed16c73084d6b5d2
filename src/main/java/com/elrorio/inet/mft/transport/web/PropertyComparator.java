/*
 * Orders beans by one named property, read through BeanTools, following a SortDefinition's case
 * and direction flags. compare places null values after non-null ones and then applies the
 * direction, so a descending sort puts nulls first. The static sort leaves the list untouched when
 * the property name is not a valid string.
 */
package com.elrorio.inet.mft.transport.web;

import com.elrorio.inet.mft.transport.web.util.BeanTools;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PropertyComparator implements Comparator {

	private final SortDefinition sort;

	public static void sort(List list, SortDefinition sort) {
		if(!StringTools.isValidString(sort.getProperty())) {
			return;
		}
		Comparator comparator = new PropertyComparator(sort);
		Collections.sort(list, comparator);
	}

	public PropertyComparator(SortDefinition sort) {
		Assert.notNull(sort);
		this.sort = sort;
	}

	public PropertyComparator(String property, boolean ignoreCase, boolean ascending) {
		this(new SortDefinition$Mutable(property, ignoreCase, ascending));
	}

	/**
	 * Example: "b" against null gives -1, so ascending puts "b" first, and descending negates this
	 * to 1. Case folding applies only when both values are Strings. Otherwise
	 * value1.compareTo(value2) runs, which can throw for values of unrelated types.
	 */
	public int compare(Object one, Object two) {
		Comparable value1 = getCompareValue(one);
		Comparable value2 = getCompareValue(two);

		int compareLevel = 0;
		if (value1 != null) {
			if(value2 == null) {
				compareLevel = -1;
			} else if(sort.isIgnoreCase() && value1 instanceof String && value2 instanceof String) {
				compareLevel = value1.toString().compareToIgnoreCase(value2.toString());
			} else {
				compareLevel = value1.compareTo(value2);
			}
		} else if(value2 != null) {
			compareLevel = 1;
		}

		return sort.isAscending() ? compareLevel : -compareLevel;
	}

	/**
	 * The cast sits inside the try, so a failed property read or a non-Comparable value is printed
	 * and treated as null. Such elements then sort with the nulls instead of aborting the sort.
	 */
	private Comparable getCompareValue(Object object) {
		try {
			return (Comparable) BeanTools.getPropertyValue(sort.getProperty(), object);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
