/*
 * Serves as the application's top-level frame and as its ClientModel. It keeps registered domains
 * both in a name-keyed map and in an ordered name list, and shows each one as nodes inside a
 * NavigationPane. The constructor stores its collaborators, installs the close handler, builds the
 * layout, binds four event types on the shared EventContext and applies the saved theme, in that
 * order, because later steps use the pane and context set up earlier. After that, events drive the
 * window: a start request shows it and launches a startup task, theme requests save and apply
 * settings, and id requests draw from a bounded sequence.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.AlloyTheme;
import com.elrorio.inet.mft.management.client.ClientModel;
import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.inet.mft.management.client.LookAndFeelSelector;
import com.elrorio.inet.mft.management.client.NavigationNodes;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StatusLinePanel;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.GetIdRequest$Handler;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public final class MainWindow extends JFrame implements ClientModel,
                                                  StartApplicationRequest.Handler,
                                                  SettingsChangedHandler,
                                                  ServiceEventHandler5,
                                                  GetIdRequest$Handler {

    private static final String frameTitle = decodeString(decodeChars(""));
    /**
     * Initial frame size, applied in buildLayout.
     */
    private static final Dimension windowSize = new Dimension(880, 680);

    private static final String iconPath = decodeString(decodeChars(""));

    private static final String[] messages = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
};

    public static boolean shortCircuit;

    private final EventContext eventContext;
    /**
     * Holds the names in insertion order, or at the requested position for insertDomain;
     * getDomainCount and indexOfDomain read this list, not the map.
     */
    private final List domainNames;
    /**
     * Maps each name to its DomainNodes; containsDomain and getDomains read this map.
     */
    private final Map domains;
    private final NavigationPane domainPanel;
    /**
     * Supplies GetIdRequest values within 0 to 2147483647, the range of a Java int.
     */
    private final Sequence idSequence;
    private final LookAndFeelSelector appSettings;
    /**
     * The only mutable field among the settings: it is replaced in handleServiceEvent, and only
     * after saveSettings returns without throwing.
     */
    private ClientSettings currentSettings;
    private final Logger logger;

    /**
     * Main window constructor.
     *
     * @param context event context reference, must not be null
     */
    public MainWindow(EventContext context, LookAndFeelSelector selector) throws IOException {
        // The context is checked before first use; the selector is checked only after the
        // NavigationPane has been built.
        Assert.notNull(context);
        eventContext = context;
        domainNames = new ArrayList();
        domains = new HashMap();
        domainPanel = new NavigationPane(eventContext, this);
        idSequence = new Sequence(0L, 2147483647L);
        Assert.notNull(selector);
        appSettings = selector;
        currentSettings = appSettings.getSettings();
        logger = Logger.getLogger(messages[1]);
        // These run only after every field is set, because buildLayout uses domainPanel and
        // eventContext and applyTheme needs the logger and the pane.
        initWindow();
        buildLayout();
        bindEvents();
        applyTheme(currentSettings.getTheme());
    }

    public EventContext getEventContext() {
        return eventContext;
    }

    /**
     * Builds a fresh array from the map values, so callers cannot change the map through it;
     * HashMap iteration sets the order, which need not match domainNames.
     */
    public NavigationNodes[] getDomains() {
        final Collection collection = domains.values();
        return (NavigationNodes[])(NavigationNodes[])collection.toArray(new NavigationNodes[collection.size()]);
    }

    /**
     * The assertion rejects a name that is already registered. The map, the name list and the pane
     * are updated together, so containsDomain, indexOfDomain and the view stay in step.
     */
    public NavigationNodes addDomain(DomainDescriptor descriptor)
        throws Throwable {

        final String domainName = descriptor.getName();
        Assert.isFalse(containsDomain(domainName), messages[2]);
        final DomainNodes domain = new DomainNodes(eventContext, descriptor, this);
        domains.put(domainName, domain);
        domainNames.add(domainName);
        domainPanel.addNodes(domain);
        revalidateView();
        return domain;
    }

    /**
     * An index at or beyond the list size appends: with two names, index 0 puts the new one first
     * and index 5 puts it last. A negative index passes the size check and makes ArrayList.add
     * throw. The new nodes are not added to the pane directly; refreshDomainViews re-adds the
     * domains from the map, which by then includes this one.
     */
    public NavigationNodes insertDomain(int index, DomainDescriptor descriptor)
        throws Throwable {

        final String domainName = descriptor.getName();
        Assert.isFalse(containsDomain(domainName), messages[2]);
        if (index < domainNames.size()) {
            domainNames.add(index, domainName);
            if (shortCircuit) {
                domainNames.add(domainName);
            }
        } else {
            domainNames.add(domainName);
        }
        final DomainNodes domain = new DomainNodes(eventContext, descriptor, this);
        domains.put(domainName, domain);
        refreshDomainViews();
        return domain;
    }

    /**
     * An unknown name is a no-op. The nodes leave the pane and the name list before destroy is
     * called on them.
     */
    public void removeDomain(String domainName) {
        final NavigationNodes domain = (NavigationNodes)domains.remove(domainName);
        if (domain == null) {
            return;
        }
        domainPanel.removeNodes(domain);
        domainNames.remove(domainName);
        domain.destroy();
        revalidateView();
    }

    public boolean containsDomain(String domainName) {
        return domains.containsKey(domainName);
    }

    public int getDomainCount() {
        return domainNames.size();
    }

    /**
     * Follows the same order as domainNames and gives -1 for an unknown name.
     */
    public int indexOfDomain(String domainName) {
        return domainNames.indexOf(domainName);
    }

    /**
     * Copies the names into an array first, because removeDomain deletes from the same list the
     * loop would otherwise iterate over.
     */
    public void removeAllDomains() {
        final boolean enabled = shortCircuit;
        final String[] domainNames = (String[])(String[])this.domainNames.toArray(new String[this.domainNames.size()]);
        for (int i = 0; i < domainNames.length; i++) {
            removeDomain(domainNames[i]);
            if (enabled) {
                break;
            }
        }
    }

    /**
     * Handles application start requests.
     *
     * @param request event to be handled
     * @see com.elrorio.util.application.StartApplicationRequest
     */
    public void handle(StartApplicationRequest request) {
        // Shows the window, runs the about action synchronously with a null event, and only then
        // starts the startup task. The task runs on a non-daemon thread, so the JVM stays alive
        // while it runs.
        setVisible(true);
        new AboutAction(this).actionPerformed(null);
        final StartupTask task = new StartupTask(this);
        Thread thread = new Thread(task);
        thread.setDaemon(false);
        thread.start();
    }

    /**
     * Answers the event with the settings currently in force and changes nothing itself.
     */
    public void settingsChanged(SettingsChangedEvent event) {
        event.setSettings(currentSettings);
    }

    /**
     * Settings equal to the current ones skip the save. The new settings are saved before they
     * replace currentSettings, so a save that throws leaves the window on its old settings. Any
     * throwable is logged, and the finally block marks the request handled on every path,
     * including the early return.
     */
    public void handleServiceEvent(ThemeChangeRequest ev) {
        ClientSettings newSettings = ev.getSettings();
        try {
            if (currentSettings.equals(newSettings)) {
                return;
            }
            appSettings.saveSettings(newSettings);
            currentSettings = newSettings;
            applyTheme(currentSettings.getTheme());
        } catch (Throwable exception) {
            logger.log(Level.WARNING, messages[0], exception);
        } finally {
            ev.setHandled();
        }
    }

    public void handle(GetIdRequest request) {
        // Each request gets the next sequence value as a decimal string.
        request.setId(Long.toString(idSequence.nextValue()));
    }

    private void initWindow() {
        // The default close is disabled so that closing goes through WindowClosingAdapter.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingAdapter(this));
    }

    private void buildLayout() {
        final JPanel content = new JPanel(new BorderLayout());
        content.add(domainPanel, messages[3]);
        content.add(new StatusLinePanel(eventContext), messages[4]);

        setTitle(new StringResource(eventContext, frameTitle).toString());
        setContentPane(content);
        setSize(windowSize);
        setIconImage((new ImageIcon(this.getClass().getClassLoader().getResource(iconPath), "")).getImage());
        setJMenuBar(new MenuBar(this));
        // Comes after setSize, so centring uses the final window size.
        setLocationRelativeTo(null);
    }

    /**
     * Registers this window as handler for each event type it implements.
     */
    private void bindEvents() {
        eventContext.bind(StartApplicationRequest.class, this);
        eventContext.bind(SettingsChangedEvent.class, this);
        eventContext.bind(ThemeChangeRequest.class, this);
        eventContext.bind(GetIdRequest.class, this);
    }

    /**
     * Instantiates the theme class by name before checking the look and feel, so a bad class name
     * is logged even when Alloy is not active. A non-Alloy look and feel returns early without
     * refreshing the domain views.
     */
    private void applyTheme(ThemeInfo info) {
        try {
            Class theme = Class.forName(info.getClassName());
            AlloyTheme lafTheme = (AlloyTheme)theme.newInstance();
            LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
            if (!(lookAndFeel instanceof AlloyLookAndFeel)) {
                return;
            }
            ((AlloyLookAndFeel)lookAndFeel).setTheme(lafTheme, true);
            refreshDomainViews();
        } catch (Exception exception) {
            logger.log(Level.WARNING, messages[5], exception);
        }
    }

    /**
     * Removes the domains' nodes from the pane, adds them back from the same snapshot and then
     * revalidates, so the pane is rebuilt from the current map.
     */
    private void refreshDomainViews() {
        final boolean flag = shortCircuit;
        final NavigationNodes[] domains = getDomains();
        for (int i = 0; i < domains.length; i++) {
            domainPanel.removeNodes(domains[i]);
            if (flag) {
                break;
            }
        }
        for (int i = 0; i < domains.length; i++) {
            domainPanel.addNodes(domains[i]);
            if (flag) {
                break;
            }
        }
        revalidateView();
    }

    /**
     * Revalidates to redo the layout, then repaints to redraw it.
     */
    private void revalidateView() {
        domainPanel.revalidate();
        domainPanel.repaint();
    }

    /**
     * Package-level static accessor to the private event context.
     */
    static EventContext getContext(MainWindow mainWindow) {
        return mainWindow.eventContext;
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String value) {
        // Only a one-character input gets this extra XOR; longer inputs pass through unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys by index % 5 (index 6 gives 6 % 5 = 1,
     * the case 1 key) and interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
