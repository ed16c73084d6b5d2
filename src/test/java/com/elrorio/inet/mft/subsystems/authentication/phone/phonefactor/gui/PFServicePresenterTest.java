package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.util.event.CommonEventContext;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The phone authentication page's PhoneFactor editor: it shows the domain's settings and refuses a changed
 * password whose confirmation differs, before anything goes to the server.
 */
public class PFServicePresenterTest {

    private final Map<String, Object> fields = new HashMap<String, Object>();
    private final List<String> shown = new ArrayList<String>();

    private PFServiceView view() {
        return (PFServiceView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {PFServiceView.class},
            (proxy, method, args) -> {
                String name = method.getName();
                if (name.startsWith("show")) {
                    shown.add(name);
                } else if (name.startsWith("set")) {
                    fields.put(name.substring(3), args[0]);
                } else if (name.startsWith("get")) {
                    return fields.get(name.substring(3));
                } else if (name.startsWith("is")) {
                    return Boolean.TRUE.equals(fields.get(name.substring(2)));
                }
                return null;
            });
    }

    @Test
    public void showsTheSettingsAndRefusesADifferingConfirmation() throws Exception {
        PFServiceView view = view();
        PFServicePresenter presenter = new PFServicePresenter();
        PFServiceDescriptor current = new PFServiceDescriptor("licence", "secret", true);

        assertEquals(true, presenter.onInit(view, current));
        assertEquals("licence", view.getLicenseDirectory());
        assertEquals("secret", view.getPasswordConfirmation());
        assertEquals(true, view.isInternationalCallsAllowed());
        assertFalse(presenter.onInit(view, null));

        view.setPassword("changed");
        try {
            presenter.onSubmit(view, new CommonEventContext(), "domain", current);
            fail();
        } catch (Exception refused) {
            assertEquals("[showPasswordsNotEqualError]", shown.toString());
        }
    }
}
