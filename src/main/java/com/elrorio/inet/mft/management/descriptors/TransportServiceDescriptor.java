/*
 * Adds no members to ServiceDescriptor. It groups the SFTP and WebDAV descriptors.
 */
package com.elrorio.inet.mft.management.descriptors;

public interface TransportServiceDescriptor extends ServiceDescriptor {}
