/**
 * Applies a package-level annotation from the shared util library to the whole reporting package.
 */
@SuppressObfuscation
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.util.SuppressObfuscation;
