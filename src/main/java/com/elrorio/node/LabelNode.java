/*
 * A Node holding one string value, which stays null until setValue is called; accept dispatches to
 * the visitor's LabelNode overload.
 */
package com.elrorio.node;

public class LabelNode extends Node {
	private String value;
	
  public LabelNode(int i) {
    super(i);
  }
  
  public LabelNode(Owner owner, int i) {
    super(owner, i);
  }
  
  @Override
  public Object accept(Visitor visitor, Object obj) throws ParseException2 {
    return visitor.visit(this, obj);
  }
  
  public String getValue() {
    return this.value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
