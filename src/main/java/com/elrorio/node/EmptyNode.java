/*
 * A Node with no data of its own, whose accept hands itself to the visitor's matching visit
 * overload.
 */
package com.elrorio.node;

public class EmptyNode extends Node {
  public EmptyNode(int i) {
    super(i);
  }
  
  public EmptyNode(Owner owner, int i) {
    super(owner, i);
  }
  
  @Override
  public Object accept(Visitor visitor, Object obj) throws ParseException2 {
    return visitor.visit(this, obj);
  }
}
