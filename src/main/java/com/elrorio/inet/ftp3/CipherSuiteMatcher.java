/*
 * Case-insensitive equality test on two cipher suite names, which TlsSessionHandler uses to
 * intersect supported and configured suites.
 */
package com.elrorio.inet.ftp3;

import com.elrorio.util.functor.BinaryPredicate;

class CipherSuiteMatcher extends BinaryPredicate<String, String> {
    final TlsSessionHandler handler;

    CipherSuiteMatcher(final TlsSessionHandler owner) {
        handler = owner;
    }

    @Override
    public boolean evaluate(String suite, String other) {
        return suite.equalsIgnoreCase(other);
    }
}
