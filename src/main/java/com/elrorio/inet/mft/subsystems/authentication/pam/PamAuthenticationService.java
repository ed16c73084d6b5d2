package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.subsystems.authentication.AuthenticationException;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmService;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;

import org.jvnet.libpam.PAM;

/**
 * Authenticates a domain's users through the host's PAM (the "login" service), as {@link NtlmService} does
 * through a Windows domain: the account comes from the domain's store or from the template.
 */
public class PamAuthenticationService extends NtlmService {

	private static final String PAM_SERVICE = "login";

	private final boolean debugEnabled;

	public PamAuthenticationService(EventContext eventContext, boolean debugEnabled, String template) {
		super(eventContext, template);
		this.debugEnabled = debugEnabled;
	}

	@Override
	public void authenticate(Credentials credentials) throws AuthenticationException {
		try {
			PAM pam = new PAM(PAM_SERVICE);
			try {
				pam.authenticate(credentials.getLogin(), credentials.getPassword());
			} finally {
				pam.dispose();
			}
		} catch (Exception e) {
			logger.log(debugEnabled ? Level.INFO : Level.FINE, e.getMessage(), e);
			throw new InvalidCredentialsException();
		}
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}
}
