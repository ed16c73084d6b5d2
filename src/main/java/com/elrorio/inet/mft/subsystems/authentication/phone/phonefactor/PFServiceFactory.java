/*
 * Builds PFService instances from PFServiceDescriptor settings for a domain. The constructor
 * passes entry 0 of its string table to DomainServiceFactory, logs at INFO through the inherited
 * logger and calls attach. create casts the descriptor, initialises a new PFAuth with the license
 * directory and password, sets the international-call flag and wraps the authenticator in a
 * PFService. Any failure in those steps becomes a CreationException. supported accepts only
 * descriptors whose class is exactly PFServiceDescriptor.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceFactory;
import com.elrorio.inet.mft.subsystems.ServiceFactory$CreationException;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.io.File;
import java.util.logging.Level;

import net.phonefactor.pfsdk.PFAuth;

public class PFServiceFactory extends DomainServiceFactory
{
	private static final String[] encodedStrings = {
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};
	public PFServiceFactory(EventContext context, String domain, String commonDirectory, DataFileFactory factory) {
		super(context, encodedStrings[0], domain, commonDirectory, factory);
		logger.log(Level.INFO, encodedStrings[1]);
		attach();
	}

	public Service create(EventContext context,
	                      ServiceDescriptor _descriptor,
	                      Configuration configuration)
	        throws ServiceFactory$CreationException
	{
		int counter = PFServiceDescriptor.counter;
		PFService service;
		try
		{
			// A ClassCastException from another descriptor type is caught below like any other
			// failure and wrapped in a CreationException.
			PFServiceDescriptor descriptor = (PFServiceDescriptor)_descriptor;
			PFAuth authenticator = new PFAuth();
			// The directory goes through adjustDirectory, so PFAuth always receives it with a
			// trailing separator.
			authenticator.initialize(adjustDirectory(descriptor.getLicenseDirectory()), descriptor.getPassword());
			authenticator.setAllowInternationalCalls(descriptor.isInternationalCallsAllowed());
			service = new PFService(authenticator);
		}
		catch (Exception e)
		{
			throw new ServiceFactory$CreationException(e);
		}
		if (AbstractEvent.counter != 0)
		{
			counter++;
			PFServiceDescriptor.counter = counter;
		}
		return service;
	}

	@Override
	protected boolean supported(ServiceDescriptor serviceType)
	{
		// Requires an exact class match, so subclasses of PFServiceDescriptor are not supported.
		return PFServiceDescriptor.class == serviceType.getClass();
	}

	/**
	 * Appends File.separatorChar only when it is missing. On Unix "/opt/pf" becomes "/opt/pf/",
	 * while "/opt/pf/" is returned as is. A null dir throws NullPointerException, which create
	 * turns into a CreationException.
	 */
	private String adjustDirectory(String dir)
	{
		return dir.endsWith("" + File.separatorChar)
		       ? dir
		       : dir + File.separatorChar;
	}
	/**
	 * Only a one-character input gets an extra XOR with a fixed value before decodeString.
	 */
	private static char[] decodeChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 70;
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5 and interns the
	 * resulting string.
	 */
	private static String decodeString(char[] chars) {
		int i = 0;
		int len = chars.length;
		while (i < len) {
			int key;
			switch (i % 5){
				case 0:
					key = 116;
					break;
				case 1:
					key = 8;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 79;
					break;
				default:
					key = 70;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}
}
