/*
 * Package-private class with no fields and no behaviour beyond construction.
 */
package com.elrorio.inet.mft.management.server;

class EmptyHolder {

    EmptyHolder() {
    }
}
