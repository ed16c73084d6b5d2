/**
 * Applies the utility library's package-level annotation to every class in the reporting html
 * package.
 */
@SuppressObfuscation
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.util.SuppressObfuscation;
