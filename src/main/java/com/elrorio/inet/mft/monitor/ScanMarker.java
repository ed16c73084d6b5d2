/*
 * Empty class used as an ignored parameter type by the package-private constructors of
 * AgeFileFilter and UnlimitedQuota.
 */
package com.elrorio.inet.mft.monitor;

class ScanMarker {
}
