package com.elrorio.inet.mft.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.AuthenticationRequest;
import com.elrorio.inet.mft.MftAbstractException;
import com.elrorio.inet.mft.PasswordComplexityException;
import com.elrorio.inet.mft.PasswordEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.server.KeyServiceFactory;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.serialization.DataFileFactory;

import org.junit.Before;
import org.junit.Test;

public class PasswordPolicyEnforcerTest {

    private Domain domain;

    @Before
    public void setUp() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        domain = new Domain(server, "domain", "");
        DataFileFactory files = key -> {
            throw new DataFileFactory.CreationException(String.valueOf(key));
        };
        new KeyServiceFactory(server, "password", files);
        PasswordServiceDescriptor policy = new PasswordServiceDescriptor();
        policy.setMinPasswordLength(8);
        policy.setUppercaseRequired(true);
        policy.setLowercaseRequired(true);
        policy.setNumericRequired(true);
        policy.setNonAlphaNumericRequired(true);
        policy.setNonCompliantPasswordLoginDenied(true);
        new ServiceCreateRequest(server, domain, policy, new Configuration[0], true).fire();
    }

    private void assertRefused(String password) {
        try {
            new PasswordEvent(domain, password.toCharArray()).dispatch();
            fail(password);
        } catch (MftAbstractException expected) {
            assertEquals(PasswordComplexityException.class, expected.getClass());
            assertEquals(Integer.valueOf(8), ((PasswordComplexityException) expected).getMinLength());
        }
    }

    @Test
    public void newPasswordMustMeetEveryRule() throws Exception {
        new PasswordEvent(domain, "Good4-pw".toCharArray()).dispatch();
        assertRefused("Go4-pw");
        assertRefused("good4-pw");
        assertRefused("GOOD4-PW");
        assertRefused("Good-pwx");
        assertRefused("Good4pwx");
    }

    @Test
    public void loginWithNonCompliantPasswordIsDenied() throws Exception {
        domain.post(new AuthenticationRequest(null, "Good4-pw"));
        try {
            domain.post(new AuthenticationRequest(null, "short"));
            fail();
        } catch (RequestException expected) {
        }
    }
}
