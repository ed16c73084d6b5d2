package com.elrorio.inet.mft.management.server;

/**
 * The standard licence edition. Its terms are not in the code: it grants exactly what the default
 * edition grants ({@link DefaultServicePolicy}), no more.
 */
public class StandardServicePolicy extends DefaultServicePolicy {
}
