package com.elrorio.inet.mft.management.client;

import javax.swing.JComponent;

/**
 * The navigation tree nodes of one domain: the domain node and the pages under it.
 */
public interface NavigationNodes {

    String getDomainName();

    JComponent getTopNode();

    JComponent getFirstChildNode();

    JComponent getSecondChildNode();

    JComponent getThirdChildNode();

    JComponent getFourthChildNode();

    JComponent getFifthChildNode();

    JComponent getSixthChildNode();

    JComponent getSeventhChildNode();

    JComponent getEighthChildNode();

    JComponent getNinthChildNode();

    JComponent getTenthChildNode();

    JComponent getEleventhChildNode();

    JComponent getTwelfthChildNode();

    JComponent getThirteenthChildNode();

    JComponent getFourteenthChildNode();

    JComponent getFifteenthChildNode();

    void destroy();
}
