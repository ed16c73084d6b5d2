/*
 * A Node holding one string value, which stays null until setValue is called; accept dispatches to
 * the visitor's ValueNode overload.
 */
package com.elrorio.node;

public class ValueNode extends Node {
	private String value;
	
  public ValueNode(int i) {
    super(i);
  }
  
  public ValueNode(Owner owner, int i) {
    super(owner, i);
  }
  
  @Override
  public Object accept(Visitor visitor, Object obj) throws ParseException2 {
    return visitor.visit(this, obj);
  }
  
  public String getValue() {
    return this.value;
  }

  public void setValue(String v) {
    this.value = v;
  }
}
