package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.elrorio.inet.mft.PanelEvent;
import com.elrorio.inet.mft.QuotaEventHandler;
import com.elrorio.inet.mft.ServiceHandler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * The domain's phone authentication page: its subviews are gathered from every panel factory that answers
 * PanelEvent (the PhoneFactor and "none" factories of the client), the page opens on the one that takes the
 * domain's descriptor and saves the one chosen. The real subview panels stop at their hidden resource bundle
 * name, so two plain subviews answer here.
 */
public class PhoneAuthenticationPageTest {

    private static final class Subview extends JPanel implements PhoneAuthenticationPanel.JComponentSubview {
        private final ServiceDescriptor saved;

        Subview(String name, ServiceDescriptor saved) {
            setName(name);
            this.saved = saved;
        }

        public boolean init(ServiceDescriptor descriptor) {
            return descriptor == saved;
        }

        public ServiceDescriptor submit(EventContext context, String domain, ServiceDescriptor current) {
            return saved;
        }

        public JComponent asJComponent() {
            return this;
        }
    }

    @Test
    public void pageGathersBothSubviewsOpensOnTheDomainsOneAndSavesTheChoice() {
        CommonEventContext client = new CommonEventContext();
        final Subview none = new Subview("none", null);
        final Subview phone = new Subview("phone", new PFServiceDescriptor("licence", "secret", false));
        client.bind(PanelEvent.class, (QuotaEventHandler) event -> event.setPanel(none));
        client.bind(PanelEvent.class, (QuotaEventHandler) event -> event.setPanel(phone));
        JComponent[] panels = new PanelEvent(client).dispatch().getPanels();
        final ServiceHandler[] subviews = Arrays.copyOf(panels, panels.length, ServiceHandler[].class);
        assertEquals(2, subviews.length);

        final Map<String, Object> page = new HashMap<String, Object>();
        PhoneAuthenticationView view = (PhoneAuthenticationView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {PhoneAuthenticationView.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("getSubviews")) {
                        return subviews;
                    } else if (name.startsWith("set") || name.startsWith("show")) {
                        page.put(name, args[0]);
                    } else if (name.startsWith("get")) {
                        return page.get("set" + name.substring(3));
                    }
                    return null;
                });
        PhoneAuthenticationPresenter presenter = new PhoneAuthenticationPresenter(client, "domain");
        presenter.onInit(view, null);
        assertEquals("none", view.getSubviewName());

        presenter.onSubmit(view, phone);
        assertEquals("phone", view.getSubviewName());
        assertSame(phone.saved, view.getDescriptor());
    }
}
