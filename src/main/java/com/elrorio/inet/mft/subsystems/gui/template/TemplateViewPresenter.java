/*
 * Drives a TemplateView as the form for creating or editing an account template, and opens a
 * variable chooser for inserting template variables. Each run resets the form fields, fills them
 * from an existing template when editing, and shows the view. It then reads the cancel flag that
 * onSubmit or onCancel set before hiding the view. A chosen variable comes back through
 * onCompleted and is handed to the view in decorated form.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableDialog;
import com.elrorio.inet.mft.subsystems.gui.variable.VariablePresenter;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableView;
import com.elrorio.inet.mft.subsystems.gui.variable.VisualVariablePresenter;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;

public class TemplateViewPresenter implements TemplatePresenter, TemplateView.Listener, VariablePresenter.Listener {

	private final TemplateView view;
	private final VariablePresenter variablePresenter;

	public TemplateViewPresenter( TemplateView view ) {
		Assert.notNull( view );
		this.view = view;

		// One variable chooser dialog is built per presenter and reused for every add-variable
		// request.
		VariableView variableView = new VariableDialog();
		variablePresenter = new VisualVariablePresenter( variableView );
	}

	public AccountTemplate createTemplate() throws CancelledException {
		clearView();

		view.setVisible( this );
		// The flag was set by onSubmit or onCancel while the view was shown.
		if( view.isCancelled() ) {
			throw new CancelledException();
		}

		return view.getTemplate();
	}

	public AccountTemplate editTemplate( AccountTemplate template ) throws CancelledException {
		// Clearing first matters because setTemplate leaves the phone fields alone when the
		// template has no phone. Those fields therefore stay empty instead of keeping values from
		// an earlier run.
		clearView();
		setTemplate( template );

		view.setVisible( this );
		if( view.isCancelled() ) {
			throw new CancelledException();
		}

		return view.getTemplate();
	}

	public void onSubmit( TemplateView templateView ) {
		templateView.setCancelled( false );
		templateView.setUnvisible();
	}

	public void onCancel( TemplateView templateView ) {
		templateView.setCancelled( true );
		templateView.setUnvisible();
	}
		
	public void onAddVariable( TemplateView templateView ) {
		variablePresenter.selectVariable( this, Variables.TEMPLATE_VARIABLES );
	}

	/**
	 * The owner field becomes editable only while its checkbox is selected.
	 */
	public void onOwnerSelected( TemplateView templateView, boolean selected ) {
		templateView.setOwnerEnabled( selected );
	}
	
	public void onKeyListElementChanged( TemplateView templateView, int selectedIndex ) {
		templateView.selectKeyListElement( selectedIndex );
	}
	
	public void onCompleted( VariablePresenter variableHolder, String name ) {
		view.addVariable( Variables.decorate( name ) );
	}

	/**
	 * Nothing is done here, so the form stays as it was.
	 */
	public void onCancelled( VariablePresenter variableSelector ) { }

	private void clearView() {
		view.setName( "" );
		view.setUsername( "" );
		view.setOwnerSelected( false );
		view.setOwnerEnabled( false );
		view.setBindedKeys(new String[0]);
		view.setEmailAddress( "" );
		view.setPhoneCode( "" );
		view.setPhoneNumber( "" );
	}
	
	private void setTemplate( AccountTemplate template ) {
		view.setName( template.getName() );
		view.setUsername( template.getUsername() );
		view.setOwner( template.getOwner() );
		view.setBindedKeys( template.getBindedKeys() );
		view.setEmailAddress( template.getEmailAddress() );
		
		// A template without a phone keeps the blank code and number that clearView set.
		if( template.getPhone() != null ) {
			view.setPhoneCode( template.getPhone().getCode() );
			view.setPhoneNumber( template.getPhone().getNumber() );
		}
	}
}
