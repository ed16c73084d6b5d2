/*
 * Declares an empty package-private class with no members.
 */
package com.elrorio.util.cli;

class CinReader$1 {
}
