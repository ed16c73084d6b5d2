/*
 * Contract for getting an account template from the user, either new or edited, where a cancel is
 * reported as a checked exception.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.vfs.AccountTemplate;

public interface TemplatePresenter {

	class CancelledException extends Exception {
	}

	AccountTemplate createTemplate() throws CancelledException;

	AccountTemplate editTemplate(AccountTemplate accountTemplate) throws CancelledException;
}
