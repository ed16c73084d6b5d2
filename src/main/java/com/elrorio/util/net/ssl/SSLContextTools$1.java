/*
 * Empty type used only as the parameter type of the package-private
 * SSLContextTools$NullTrustManager constructor.
 */
package com.elrorio.util.net.ssl;

class SSLContextTools$1 {
}
