/*
 * A read-only view of an SftpServiceDescriptor for display and lookup. The title and detail text
 * come from decoded constants plus descriptor fields. usesAlias and isBoundTo let callers find
 * services that use a key alias or listen on a given host and port.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

class SftpServiceInfo
    implements ServiceInfo {

  private final SftpServiceDescriptor descriptor;
  /**
   * Index 1 is the fixed title; index 0 is the prefix put before the authentication type in
   * getDetails.
   */
  private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

  public SftpServiceInfo(SftpServiceDescriptor descriptor) {
    super();
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public String getTitle() {
    return strings[1];
  }

  public String getAddress() {
    return descriptor.getHost();
  }

  public String getPortText() {
    return Integer.toString(descriptor.getPort());
  }

  public String getDetails() {
    return strings[0] + descriptor.getAuthenticationType();
  }

  public ServiceDescriptor getDescriptor() {
    return descriptor;
  }

  public boolean usesAlias(String keyAlias) {
    // Calls equals on the argument, so keyAlias must be non-null; a descriptor without an alias
    // then never matches.
    return keyAlias.equals(descriptor.getKeyAlias());
  }

  public boolean isBoundTo(String host, int port) {
    // Binding comparison is delegated to InetTools.sameBinding, with the requested pair passed
    // first.
    return InetTools.sameBinding(host, port, descriptor.getHost(), descriptor.getPort());
  }

  // XOR-decodes a string constant with a five-value rotating key.
  private static String decodeString(char[] s) {
    int n = s.length;
    char[] a = s;
    for (int i = 0; n > i; ++i) {
      switch (i % 5) {
        default:
          a[i] = (char) (a[i] ^ 66);
          break;
        case 0:
          a[i] = (char) (a[i] ^ 10);
          break;
        case 1:
          a[i] = (char) (a[i] ^ 94);
          break;
        case 2:
          a[i] = (char) (a[i] ^ 118);
          break;
        case 3:
          a[i] = (char) (a[i] ^ 76);
      }
      n = n;
    }
    return new String(a).intern();
  }

  private static char[] decodeChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 0x42);
    }
    return c;
  }
}
