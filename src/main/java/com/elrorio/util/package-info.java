/**
 * Annotates the com.elrorio.util package as a whole with this marker.
 */
@SuppressObfuscation
package com.elrorio.util;
