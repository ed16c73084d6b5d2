/*
 * Holds the settings used to build a PFService: a license directory, a password and whether
 * international calls are allowed. It is a plain mutable bean with a no-argument constructor and
 * setters. equals and hashCode use all three fields. toString prints the directory and the call
 * flag but not the password.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

public class PFServiceDescriptor implements ServiceDescriptor
{
	private String licenseDirectory;
	private String password;
	private boolean internationalCallsAllowed;

	public static int counter;
	/**
	 * Only toString reads these three entries, in the order 2, 1, 0.
	 */
	private static final String[] encodedStrings = {
		decode(keyChars("")),
		decode(keyChars("")),
		decode(keyChars(""))
	};

	public PFServiceDescriptor(String licenseDirectory, String password, boolean internationalCallsAllowed)
	{
		setLicenseDirectory(licenseDirectory);
		setPassword(password);
		setInternationalCallsAllowed(internationalCallsAllowed);
	}

	/**
	 * Leaves both strings null. equals and hashCode call methods on licenseDirectory and password,
	 * so both must be set before descriptors are compared or hashed.
	 */
	public PFServiceDescriptor() {}

	public String getLicenseDirectory()
	{
		return licenseDirectory;
	}

	public void setLicenseDirectory(String licenseDirectory)
	{
		this.licenseDirectory = licenseDirectory;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public boolean isInternationalCallsAllowed()
	{
		return internationalCallsAllowed;
	}

	public void setInternationalCallsAllowed(boolean internationalCallsAllowed)
	{
		this.internationalCallsAllowed = internationalCallsAllowed;
	}

	/**
	 * Compares getClass rather than using instanceof, so an instance of a subclass never equals a
	 * PFServiceDescriptor.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PFServiceDescriptor that = (PFServiceDescriptor) o;

		return internationalCallsAllowed == that.internationalCallsAllowed &&
		       licenseDirectory.equals(that.licenseDirectory) &&
		       password.equals(that.password);
	}

	/**
	 * Combines the same fields equals uses, so equal descriptors hash alike. For example, with
	 * directory hash d, password hash p and calls allowed, the result is 31*(31*d + p) + 1.
	 */
	@Override
	public int hashCode()
	{
		int result = licenseDirectory.hashCode();
		result = 31 * result + password.hashCode();
		result = 31 * result + (internationalCallsAllowed ? 1 : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return encodedStrings[2] +
		       licenseDirectory +
		       '\'' +
		       encodedStrings[1] +
		       encodedStrings[0] +
		       internationalCallsAllowed +
		       '}';
	}
	/**
	 * Only a one-character literal gets an extra XOR with a fixed value before decode. decode then
	 * XORs every character with a key chosen by index modulo 5 and interns the result.
	 */
	private static char[] keyChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x5B);
		}
		return chars;
	}

	private static String decode(char[] chars) {
		int i = 0;
		for (int j = chars.length; i < j; i++) {
			int v;
			switch (i % 5) {
			case 0:
				v = 38;
				break;
			case 3:
				v = 2;
				break;
			case 1:
				v = 108;
				break;
			case 2:
				v = 125;
				break;
			default:
				v = 91;
			}
			chars[i] = ((char) (chars[i] ^ v));
		}

		return (new String(chars)).intern();
	}
}
