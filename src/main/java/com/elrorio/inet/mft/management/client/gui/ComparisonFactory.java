package com.elrorio.inet.mft.management.client.gui;

/**
 * Chooses the editor of the value a condition compares against, from the type of the compared property and the
 * class of the comparison operator.
 */
public interface ComparisonFactory {

    ValueEditor chooseComparison(Class propertyType, Class operatorClass);
}
