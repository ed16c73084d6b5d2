/*
 * Marker interface with no members, implemented by the descriptor classes in this package.
 */
package com.elrorio.inet.mft.management.descriptors;

public interface ServiceDescriptor {
}
