/*
 * Adapts an FTP service descriptor to the ServiceInfo view: the title is a fixed prefix plus the
 * descriptor type, the address is the host, the port is shown as decimal text, and details are
 * always empty. usesAlias reports whether the service uses a given key alias, and isBoundTo
 * compares host and port through InetTools.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

class FtpServiceInfo implements ServiceInfo {

  private final FtpServiceDescriptor descriptor;
  private static final String[] keys = {
    decode(toChars("")),
    decode(toChars("")),
  };

  public FtpServiceInfo(FtpServiceDescriptor descriptor) {
    // A null descriptor is rejected here, so the getters can dereference it without checks.
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public String getTitle() {
    return keys[1] + descriptor.getType();
  }

  public String getAddress() {
    return descriptor.getHost();
  }

  public String getPortText() {
    return Integer.toString(descriptor.getPort());
  }

  public String getDetails() {
    return "";
  }

  public ServiceDescriptor getDescriptor() {
    return descriptor;
  }

  public boolean usesAlias(String keyAlias) {
    // The type is tested first, so a descriptor whose type equals keys[0] never matches, whatever
    // its alias. keyAlias must not be null, because equals is called on it.
    return (!descriptor.getType().equals(keys[0]) && keyAlias.equals(descriptor.getKeyAlias()));
  }

  public boolean isBoundTo(String host, int port) {
    return InetTools.sameBinding(host, port, descriptor.getHost(), descriptor.getPort());
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 0x12);
    return chars;
  }

  /**
   * Each char is XORed in place with a key picked by its index modulo 5, and the result is
   * interned.
   */
  private static String decode(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i] ^ (
        i % 5 == 0 ? 0x79 :
        i % 5 == 1 ? 0x45 :
        i % 5 == 2 ? 0x3E :
        i % 5 == 3 ? 0x69 :
        0x12));
    }
    return new String(chars).intern();
  }
}
