package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handler for <code>UpperCaseNameEvent</code>s. **/

public interface SessionEventHandler2 extends EventHandler
{

  /**
   * Handles an <code>UpperCaseNameEvent</code>.
   *
   * @param event the event
   */

  void visit(UpperCaseNameEvent event);
}
