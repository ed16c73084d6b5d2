/*
 * Builds a modal, non-resizable Swing dialog for an ExceptionView: a message label with an icon on
 * top, and below it a button bar and a collapsible, read-only stack-trace area. The constructor
 * creates the components, and init lays them out, routes the Close button, the window's close box
 * and the Details button to the listener passed to show, and calls the subclass's initI18n. A
 * presenter calls setException and then show, which collapses the details and blocks until hide
 * disposes the dialog. Subclasses supply the button texts.
 */
package com.elrorio.util.gui.error.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.error.ExceptionView;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Modal dialog that displays basic exception information and optionally toggles the stacktrace.
 *
 * @see ExceptionView
 */
public abstract class ExceptionDialog implements ExceptionView
{
    // view components
    protected final JDialog     dialog;
    protected final JLabel      messageLabel;
    /**
     * Read-only area holding the printed stack trace, inside detailsPane, which sits inside
     * detailsPanel.
     */
    protected final JTextArea   detailsArea;
    protected final JScrollPane detailsPane;
    protected final JButton     closeButton;
    protected final JButton     detailsButton;
    protected final JPanel      detailsPanel;
    protected final JPanel      southPanel;
    // view state
    protected boolean                detailsVisible;
    /**
     * Set by show. The buttons and the close box call it, and they can only be reached once show
     * has made the dialog visible.
     */
    protected ExceptionView.Listener listener;
    public static boolean            toggle;


    public ExceptionDialog(Component parent)
    {
        // The default icon is a class-path resource beside this class, named by encodedStrings[0].
        this(parent, new ImageIcon(ExceptionDialog.class.getResource(encodedStrings[0]), ""));
    }


    public ExceptionDialog(Component parent, Icon icon)
    {
        boolean toggle = ExceptionDialog.toggle;
        dialog = UITools.createDialog(parent);
        messageLabel = new JLabel(icon);
        detailsArea = new JTextArea();
        detailsPane = new JScrollPane(detailsArea);
        closeButton = new JButton();
        detailsButton = new JButton();
        detailsPanel = new JPanel();
        southPanel = new JPanel();
        // init needs every component field assigned first, since it adds them to panels and binds
        // keys to closeButton. It also calls initI18n, so a subclass's override runs inside this
        // constructor, before the subclass's own field initializers.
        init();
        if (toggle)
        {
            int eventCounter = AbstractEvent.counter;
            eventCounter++;
            AbstractEvent.counter = eventCounter;
        }
    }


    public void show(ExceptionView.Listener listener)
    {
        Assert.notNull(listener);
        this.listener = listener;
        // Collapsing first makes every showing start packed without the stack trace; setVisible on
        // the modal dialog then blocks until hide disposes it.
        hideDetails();
        dialog.setVisible(true);
    }


    public void hide()
    {
        dialog.dispose();
    }


    public void setException(Throwable e)
    {
        detailsArea.setCaretPosition(0);
        // e must not be null, because getStackTrace calls printStackTrace on it.
        detailsArea.setText(getStackTrace(e));
    }


    public boolean detailsVisible()
    {
        return detailsVisible;
    }


    public void showDetails()
    {
        boolean toggle = ExceptionDialog.toggle;
        // Width is the current dialog width less 30 pixels, but at least 400, and height is fixed
        // at 200. A 500-pixel dialog gives 470×200; a 350-pixel one gives 400×200.
        detailsPane.setPreferredSize(new Dimension(Math.max(dialog.getSize().width - 30, 400), 200));
        detailsPanel.setVisible(true);
        detailsButton.setText(getHideDetailsText());
        detailsVisible = true;
        // pack resizes the dialog to its new preferred size, and setLocationRelativeTo(null) then
        // recentres it on the screen.
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        if (AbstractEvent.counter != 0)
        {
            ExceptionDialog.toggle = !toggle;
        }
    }


    public void hideDetails()
    {
        detailsPanel.setVisible(false);
        detailsButton.setText(getShowDetailsText());
        detailsVisible = false;
        dialog.pack();
        dialog.setLocationRelativeTo(null);
    }


    public void windowClosing()
    {
        // The close box takes the same path as the Close button, so the listener decides whether
        // the dialog goes away. DO_NOTHING_ON_CLOSE in init keeps Swing from closing it on its
        // own.
        closeButtonActionPerformed();
    }


    public void closeButtonActionPerformed()
    {
        listener.onClose(this);
    }


    public void detailsButtonActionPerformed()
    {
        listener.onDetails(this);
    }


    protected abstract void initI18n();


    /**
     * Details button text while the trace is shown, applied by showDetails; getShowDetailsText is
     * applied by hideDetails, including at every show.
     */
    protected abstract String getHideDetailsText();


    protected abstract String getShowDetailsText();


    protected String getStackTrace(Throwable e)
    {
        // printStackTrace writes the full trace, causes included, into an in-memory writer whose
        // contents become the text.
        StringWriter stringWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }


    private void init()
    {
        // Order matters here. setupStrokes binds keys on the content pane, so the pane must be set
        // first. decorateDialog calls setUndecorated, which Swing allows only while the dialog is
        // not yet displayable.
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                ExceptionDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setResizable(false);
        decorateDialog();
        setupStrokes();
        initI18n();
    }


    private JComponent createContentPane()
    {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        contentPanel.add(createDataPanel(), encodedStrings[3]);
        initSouthPanel();
        contentPanel.add(southPanel, encodedStrings[2]);
        return contentPanel;
    }


    private JPanel createDataPanel()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(messageLabel);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }


    private void initSouthPanel()
    {
        southPanel.setLayout(new BorderLayout(0, 0));
        southPanel.add(createButtonBar(), encodedStrings[3]);
        initDetailsPanel();
        southPanel.add(detailsPanel, encodedStrings[2]);

        // A zero-height container with a minimum and preferred width of 430 pixels, which packing
        // takes into account for the south panel's width.
        Container spacer = new Container();
        spacer.setMinimumSize(new Dimension(430, 0));
        spacer.setPreferredSize(new Dimension(430, 0));
        southPanel.add(spacer, encodedStrings[1]);
    }


    private JPanel createButtonBar()
    {
        // MigLayout with layout and column constraints from entries [6] and [9] and no row
        // constraints. The two buttons get their cell constraints from entries [8] and [7].
        JPanel panel = new JPanel(new MigLayout(encodedStrings[6], encodedStrings[9], ""));

        // setup close button
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ExceptionDialog.this.closeButtonActionPerformed();
            }
        });
        panel.add(closeButton, encodedStrings[8]);

        // setup detail display toggle button
        detailsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ExceptionDialog.this.detailsButtonActionPerformed();
            }
        });
        panel.add(detailsButton, encodedStrings[7]);

        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }


    private void initDetailsPanel()
    {
        detailsPanel.setLayout(new MigLayout(encodedStrings[6], encodedStrings[4], ""));
        detailsArea.setEditable(false);
        detailsPanel.add(detailsPane, encodedStrings[5]);
        detailsPanel.setBorder(UITools.createButtonsBorder());
    }


    private void setupStrokes()
    {
        // Enter and Escape on the content pane both go to the close button's action, under
        // input-map keys from entries [11] and [10].
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ENTER, encodedStrings[11], closeButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, encodedStrings[10], closeButton.getAction());
    }


    private void decorateDialog()
    {
        // The native frame is replaced by the error-dialog style only when JDialog's default
        // look-and-feel decoration is on and the current look and feel can draw window frames.
        if (!JDialog.isDefaultLookAndFeelDecorated())
        {
            return;
        }

        if (UIManager.getLookAndFeel().getSupportsWindowDecorations())
        {
            dialog.setUndecorated(true);
            SwingUtilities.getRootPane(dialog).setWindowDecorationStyle(JRootPane.ERROR_DIALOG);
        }
    }


    /**
     * Twelve strings built at class load, each by xorChars and then xorToString. They are used by
     * index as the icon resource name, BorderLayout regions, MigLayout constraints and input-map
     * keys.
     */
    private static final String[] encodedStrings = {
            xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")), xorToString(xorChars("")),
            xorToString(xorChars("")), xorToString(xorChars("")),
            xorToString(xorChars("")), xorToString(xorChars(""))};

    // decodes the class's string constants
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character string gets this extra step, with its char XORed with 'O'. Empty
        // and longer strings pass through as a plain char array.
        if (chars.length == 1) {
            char c = chars[0];
            c ^= 'O';
            chars[0] = c;
        }
        return chars;
    }

    private static String xorToString(char[] originalChars) {
        char[] chars = originalChars;
        // Each char is XORed with a key picked by its index modulo 5, cycling 42, 60, 50, 67, 79,
        // so index 5 reuses 42. The passed array is changed in place, and intern then makes equal
        // results share one instance.
        for (int i = 0, xorLen = chars.length; i < xorLen; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0: c ^= 42; break;
                case 1: c ^= 60; break;
                case 2: c ^= 50; break;
                case 3: c ^= 67; break;
                default: c ^= 79;
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
