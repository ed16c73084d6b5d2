/*
 * A marker interface that groups authentication descriptors under ServiceDescriptor and adds no
 * members.
 */
package com.elrorio.inet.mft.management.descriptors;

public interface AuthenticationServiceDescriptor extends ServiceDescriptor {
}
