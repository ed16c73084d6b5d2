/*
 * A tree navigation pane rooted at a NavigationRoot built from the context and client model.
 * addNodes hangs the top services node under the root and the child nodes under that node, and
 * removeNodes takes them out again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientModel;
import com.elrorio.inet.mft.management.client.NavigationNodes;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JComponent;

final class NavigationPane
    extends TreeNavigationPane {

  public NavigationPane(EventContext context, ClientModel model) {
    super(new NavigationRoot(context, model));
    setBorder(UITools.createRecommendedBorder());
  }

  /**
   * The fixed call order sets the order of the children under the services node. The fifteenth
   * node is placed third, between the third and fourth nodes.
   */
  public void addNodes(NavigationNodes nodes) {
    JComponent services = nodes.getTopNode();
    addNode(getRoot(), services);
    addNode(services, nodes.getFirstChildNode());
    addNode(services, nodes.getSecondChildNode());
    addNode(services, nodes.getThirdChildNode());
    addNode(services, nodes.getFifteenthChildNode());
    addNode(services, nodes.getFourthChildNode());
    addNode(services, nodes.getFifthChildNode());
    addNode(services, nodes.getSixthChildNode());
    addNode(services, nodes.getSeventhChildNode());
    addNode(services, nodes.getEighthChildNode());
    addNode(services, nodes.getNinthChildNode());
    addNode(services, nodes.getTenthChildNode());
    addNode(services, nodes.getEleventhChildNode());
    addNode(services, nodes.getTwelfthChildNode());
    addNode(services, nodes.getThirteenthChildNode());
    addNode(services, nodes.getFourteenthChildNode());
  }

  /**
   * Children are removed before the top node, mostly in reverse of addNodes, except that the
   * seventh node is removed before the eighth.
   */
  public void removeNodes(NavigationNodes nodes) {
    removeNode(nodes.getFourteenthChildNode());
    removeNode(nodes.getThirteenthChildNode());
    removeNode(nodes.getTwelfthChildNode());
    removeNode(nodes.getEleventhChildNode());
    removeNode(nodes.getTenthChildNode());
    removeNode(nodes.getNinthChildNode());
    removeNode(nodes.getSeventhChildNode());
    removeNode(nodes.getEighthChildNode());
    removeNode(nodes.getSixthChildNode());
    removeNode(nodes.getFifthChildNode());
    removeNode(nodes.getFourthChildNode());
    removeNode(nodes.getFifteenthChildNode());
    removeNode(nodes.getThirdChildNode());
    removeNode(nodes.getSecondChildNode());
    removeNode(nodes.getFirstChildNode());
    removeNode(nodes.getTopNode());
  }
}
