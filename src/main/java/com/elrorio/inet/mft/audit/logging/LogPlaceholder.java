/*
 * Package-private class with no members or behavior.
 */
package com.elrorio.inet.mft.audit.logging;

class LogPlaceholder {
}
