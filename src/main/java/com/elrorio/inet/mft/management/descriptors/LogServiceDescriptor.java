/*
 * Marker interface grouping log service descriptors; adds no members.
 */
package com.elrorio.inet.mft.management.descriptors;

public interface LogServiceDescriptor extends ServiceDescriptor {

}
