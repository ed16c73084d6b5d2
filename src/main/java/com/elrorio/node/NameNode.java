/*
 * A Node holding one string value, which stays null until setValue is called; accept dispatches to
 * the visitor's NameNode overload.
 */
package com.elrorio.node;

public class NameNode extends Node {
	private String value;
	
  public NameNode(int i) {
    super(i);
  }
  
  public NameNode(Owner owner, int i) {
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
