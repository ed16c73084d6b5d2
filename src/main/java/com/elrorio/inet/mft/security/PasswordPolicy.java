/*
 * Read-only view of password policy settings. PasswordPolicyEnforcer copies these values once and
 * treats a null boxed value as that rule being off.
 */
package com.elrorio.inet.mft.security;

public interface PasswordPolicy {
	Integer getMinPasswordLength();

	Long getMaxPasswordAge();

	Integer getPasswordExpirationNotificationDays();

	Integer getEqualPasswordsHistoryLength();

	boolean isUppercaseRequired();

	boolean isLowercaseRequired();

	boolean isNumericRequired();

	boolean isNonAlphaNumericRequired();

	boolean isNonCompliantPasswordLoginDenied();
}
