/*
 * Passive view for choosing a variable. The presenter fills the list, shows it, and hides it from
 * the Listener callbacks.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

public interface VariableView {

	interface Listener {
		void onSubmit( VariableView variableView, String variable );
		void onCancel( VariableView variableView );
	}

	void show( Listener listener );

	void hide();

	void setVariables( String ... variables );
}
