/*
 * Contract for asking the user to choose one of a given set of variable names, with the outcome
 * delivered to a Listener.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

public interface VariablePresenter {

	interface Listener {
		void onCompleted( VariablePresenter variableSelector, String variableName );
		void onCancelled( VariablePresenter variableSelector );
	}

	void selectVariable( Listener listener, String... variables );
}
