/*
 * Receiver for policy values that PasswordPolicyEnforcer.copyPolicyTo fills. The boxed setters can
 * be passed null when a rule is off.
 */
package com.elrorio.inet.mft.security;

public interface PasswordPolicySetter {
	void setMinPasswordLength(Integer value);

	void setMaxPasswordAge(Long value);

	void setPasswordExpirationNotificationDays(Integer value);

	void setEqualPasswordsHistoryLength(Integer value);

	void setUppercaseRequired(boolean value);

	void setLowercaseRequired(boolean value);

	void setNumericRequired(boolean value);

	void setNonAlphaNumericRequired(boolean value);

	void setNonCompliantPasswordLoginDenied(boolean nonCompliantLoginDenied);
}
