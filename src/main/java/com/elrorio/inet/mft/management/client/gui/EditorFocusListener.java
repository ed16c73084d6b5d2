/*
 * Forwards each focus-gained event, with the presenter it was built for, to
 * AccountManagerPresenter.trackFocus; focus loss uses FocusAdapter's empty default.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class EditorFocusListener extends FocusAdapter
{

    final AccountManagerPresenter editor;

    @Override
    public void focusGained(FocusEvent focusevent)
    {
        AccountManagerPresenter.trackFocus(editor, focusevent);
    }

    EditorFocusListener(AccountManagerPresenter accountmanagereditor)
    {
        super();
        editor = accountmanagereditor;
    }
}
