/*
 * Base for web messages that act on an account. It reads login, e-mail, name, password and phone
 * fields from request parameters whose names are fixed in the static initializer.
 * getParametersString reports a prefix followed by the login. getDomain climbs two levels of
 * enclosing context from the message's context.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

public abstract class AccountMsg extends WebMsg {

	/**
	 * Prepended to the login in getParametersString.
	 */
	private static final String parametersPrefix;
	protected static final String PARAM_LOGIN;
	protected static final String PARAM_EMAIL;
	protected static final String PARAM_USERNAME;
	protected static final String PARAM_PASSWORD;
	protected static final String PARAM_COUNTY_CODE;
	protected static final String PARAM_PHONE_NUMBER;
	protected static final String PARAM_PHONE_EXTENSION;

	static {
		 parametersPrefix = decode(prepare(""));
		 PARAM_EMAIL = decode(prepare(""));
		 PARAM_LOGIN = decode(prepare(""));
		 PARAM_COUNTY_CODE = decode(prepare(""));
		 PARAM_PASSWORD = decode(prepare(""));
		 PARAM_PHONE_NUMBER = decode(prepare(""));
		 PARAM_USERNAME = decode(prepare(""));
		 PARAM_PHONE_EXTENSION = decode(prepare(""));
	}

	protected AccountMsg(RequestContext requestContext, ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

	protected AccountMsg(ConnectionContext connectionContext, RequestContext requestContext, ResponseContext responseContext) {
		super(connectionContext, requestContext, responseContext);
	}

	@Override
	public String getParametersString() {
		return parametersPrefix + getLogin();
	}

	/**
	 * Assumes the context two levels up is a Domain; the cast throws ClassCastException otherwise.
	 */
	public Domain getDomain() {
		return (Domain) getContext().getEnclosedContext().getEnclosedContext();
	}

	/**
	 * Each field getter returns the raw parameter value from requestContext, with no trimming or
	 * defaulting here.
	 */
	public String getLogin() {
		return requestContext.getParameter(PARAM_LOGIN);
	}

	public String getEmail() {
		return requestContext.getParameter(PARAM_EMAIL);
	}

	public String getUsername() {
		return requestContext.getParameter(PARAM_USERNAME);
	}

	public String getPassword() {
		return requestContext.getParameter(PARAM_PASSWORD);
	}

	public String getCountryCode() {
		return requestContext.getParameter(PARAM_COUNTY_CODE);
	}

	public String getPhoneNumber() {
		return requestContext.getParameter(PARAM_PHONE_NUMBER);
	}

	public String getPhoneExtension() {
		return requestContext.getParameter(PARAM_PHONE_EXTENSION);
	}

	/**
	 * Turns the string into a char array. For one-character input only, it XORs that character
	 * with a fixed value before decode runs.
	 */
	private static char[] prepare(String s) {
		char[] input = s.toCharArray();
		if (input.length == 1) {
			input[0] = (char) (input[0] ^ 0x1a);
		}
		;
		return input;
	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5, so the input array is
	 * overwritten. It returns the interned result.
	 */
	private static String decode(final char[] in) {
		final char[] out = in;
		for (int k = 0, c = in.length; k < c; k++) {
			int key;
			switch (k % 5) {
				case 0:
					key = 53;
					break;
				case 1:
					key = 61;
					break;
				case 2:
					key = 106;
					break;
				case 3:
					key = 90;
					break;
				default:
					key = 26;
					break;
			}
			out[k] = (char) (in[k] ^ key);
		}
		;
		return new String(out).intern();
	}

}
