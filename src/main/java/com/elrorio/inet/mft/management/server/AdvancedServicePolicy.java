package com.elrorio.inet.mft.management.server;

/**
 * The advanced licence edition. Its terms are not in the code: it grants exactly what the default
 * edition grants ({@link DefaultServicePolicy}), no more.
 */
public class AdvancedServicePolicy extends DefaultServicePolicy {
}
