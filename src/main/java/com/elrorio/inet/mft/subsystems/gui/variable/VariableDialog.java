/*
 * Modal Swing dialog that lists variable names and lets the user pick one, reporting the choice or
 * a cancel to the listener passed to show. Components are created in the constructor and laid out
 * once by initComponents, and setVariables swaps the list model on each use. A submit comes from
 * the button or a double click; a cancel comes from the button or the window close box. Layout
 * constraints and resource keys are read from a static string table built when the class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class VariableDialog implements VariableView {

	/**
	 * Fixed dialog size in pixels, applied before the dialog is centred.
	 */
	private static final Dimension SIZE = new Dimension( 300, 300 );

	public static int eventCount;

	private final JDialog dialog;
	private final JLabel panelDescriptionLabel;
	private final JList list;
	private final JButton cancelButton;
	private final JButton submitButton;
	private final Resources resources;
	
	/**
	 * Replaced on each show call and used by the submit and cancel handlers.
	 */
	private VariableView.Listener listener;
	
	public VariableDialog() {
		// Resources is assigned before initComponents runs, because initComponentsI18n reads it.
		resources = new Resources( encodedStrings[14] );
		
		panelDescriptionLabel = new JLabel();
		list = new JList();
		dialog = new JDialog();
		submitButton = new JButton();
		cancelButton = new JButton();

		// Runs last, after every component field exists, since the layout and listeners refer to
		// them.
		initComponents();
	}

	public void show( Listener listener ) {
		Assert.notNull( listener );
		
		this.listener = listener;
		// The dialog is modal, so this call blocks until hide disposes it. Code after show in the
		// caller runs only then.
		dialog.setVisible( true );
	}

	public void hide() {
		// Disposing the dialog also ends the modal wait that began in show.
		dialog.dispose();
	}

	public void setVariables( final String... variables ) {
		// The model reads the passed array directly, so the array's length fixes the list size.
		list.setModel( new AbstractListModel() {
			public int getSize() {
				return variables.length;
			}

			public Object getElementAt( int index ) {
				return variables[ index ];
			}
		} );

		// Preselecting the first entry lets Submit work without a click. An empty array leaves
		// nothing selected.
		if( variables.length > 0 ) {
			list.setSelectedIndex( 0 );
		}
	}

	private void submitButtonActionPerformed() {
		// With no selection the submit is ignored and the dialog stays open.
		if( list.getSelectedValue() == null ) {
			return;
		}

		listener.onSubmit( this, list.getSelectedValue().toString() );
	}

	private void cancelButtonActionPerformed() {
		listener.onCancel( this );
	}

	/**
	 * Closing through the window frame counts as a cancel, so the listener decides when to hide
	 * the dialog.
	 */
	private void windowClosing() {
		cancelButtonActionPerformed();
	}

	private void listMouseClicked( MouseEvent e ) {
		// A click count of 2 or more triggers submit, so double-clicking an item chooses it.
		if( e.getClickCount() >= 2 ) {
			submitButtonActionPerformed();
		}
	}

	private void initComponents() {
		dialog.setContentPane( createContentPane() );
		// Swing's own close is disabled, so closing goes only through windowClosing.
		dialog.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
		dialog.addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent e ) {
				VariableDialog.this.windowClosing();
			}
		} );
		dialog.setModal( true );
		dialog.setSize( SIZE );
		// Passing null centres the dialog on the screen.
		dialog.setLocationRelativeTo( null );

		setupStrokes();

		initComponentsI18n();
	}

	private JComponent createContentPane() {
		JPanel panelContent = new JPanel( new BorderLayout( 0, 0 ) );

		panelContent.add( createDescriptionPanel(), encodedStrings[2] );
		panelContent.add( createDataPanel(), encodedStrings[1] );
		panelContent.add( createButtonBar(), encodedStrings[0] );

		return panelContent;
	}

	private JPanel createDescriptionPanel() {
		// White header strip with 12-pixel gaps that holds the description label.
		JPanel panelDescription = new JPanel( new FlowLayout( FlowLayout.LEFT, 12, 12 ) );
		panelDescription.setBackground( Color.WHITE );
		panelDescription.add( panelDescriptionLabel );
		panelDescription.setBorder( new ButtomEtchedBorder() );
		return panelDescription;
	}

	private JPanel createDataPanel() {
		JPanel panelData = new JPanel( new BorderLayout( 0, 0 ) );

		// Single selection, since submit reads only one selected value.
		list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		list.addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent e ) {
				listMouseClicked( e );
			}
		} );
		panelData.add( new JScrollPane( list ), encodedStrings[1] );

		panelData.setBorder( UITools.createDataBorder() );
		return panelData;
	}

	private JPanel createButtonBar() {
		JPanel panelButtons = new JPanel( new MigLayout( encodedStrings[5], encodedStrings[4], "" ) );

		submitButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				submitButtonActionPerformed();
			}
		} );
		panelButtons.add( submitButton, encodedStrings[3] );

		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				cancelButtonActionPerformed();
			}
		} );
		panelButtons.add( cancelButton );

		panelButtons.setBorder( UITools.createRecommendedBorder() );
		return panelButtons;
	}

	private void setupStrokes() {
		// Binds the Enter and Escape keys on the content pane, each under its own action key, to
		// the actions returned by the two buttons.
		UITools.setupStroke( (JComponent)dialog.getContentPane(), KeyEvent.VK_ENTER, encodedStrings[6], submitButton.getAction() );
		UITools.setupStroke( (JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, encodedStrings[7], cancelButton.getAction() );
	}
	
	
	/**
	 * Sets the texts and mnemonics from resources, then calls makeSameWidth after the texts are
	 * set, since the button widths depend on them.
	 */
	private void initComponentsI18n() {
		dialog.setTitle( resources.getString( encodedStrings[12] ) );
		panelDescriptionLabel.setText( resources.getString( encodedStrings[13] ) );
		submitButton.setText( resources.getString( encodedStrings[10] ) );
		submitButton.setMnemonic( resources.getChar( encodedStrings[9] ) );
		cancelButton.setText( resources.getString( encodedStrings[11] ) );
		cancelButton.setMnemonic( resources.getChar( encodedStrings[8] ) );

		UITools.makeSameWidth( submitButton, cancelButton );
	}
	
	
	/**
	 * Built at class load, before any constructor runs, so the constructor and layout code can
	 * index into it. Each entry passes through toXorChars and then decodeString.
	 */
	private static final String encodedStrings[] = {
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) )
	};

	private static char[] toXorChars( String str ) {
		char ch[] = str.toCharArray();
		// Only one-character input gets this extra XOR; strings of any other length pass through
		// unchanged.
		if( ch.length == 1 ) ch[ 0 ] ^= 117;

		return ch;
	}

	// Reverses the repeating five-key XOR applied to the string constants
	private static String decodeString( char ch[] ) {
		for( int i = 0, len = ch.length; i < len; i++ ) {
			switch( i % 5 ) {
				case 0 : { ch[ i ] ^= 85; break; }
				case 1 : { ch[ i ] ^= 70; break; }
				case 2 : { ch[ i ] ^= 34; break; }
				case 3 : { ch[ i ] ^= 10; break; }
				default : ch[ i ] ^= 117;
			}
		}

		// Interning makes equal results share one String instance.
		return new String( ch ).intern();
	}
}
