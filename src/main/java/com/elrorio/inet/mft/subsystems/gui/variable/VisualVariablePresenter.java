/*
 * Connects a VariableView to a caller. selectVariable stores the caller's listener, loads the
 * names and shows the view. Each view event hides the view before passing the result on to that
 * listener.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import com.elrorio.util.Assert;

public class VisualVariablePresenter implements VariablePresenter, VariableView.Listener {

	private final VariableView view;
	private Listener listener;

	public VisualVariablePresenter( VariableView view ) {

		Assert.notNull( view );

		this.view = view;
	}

	public void selectVariable( Listener listener, String... variables ) {
		Assert.notNull( listener );

		// Replaced on each call, so only the latest caller receives the outcome.
		this.listener = listener;
		view.setVariables( variables );
		view.show( this );
	}

	public void onSubmit( VariableView variableView, String variable ) {
		// Hiding first closes the view before the caller reacts to the choice.
		variableView.hide();
		listener.onCompleted( this, variable );
	}

	public void onCancel( VariableView variableView ) {
		variableView.hide();
		listener.onCancelled( this );
	}
}
