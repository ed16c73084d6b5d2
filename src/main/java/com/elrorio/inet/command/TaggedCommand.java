/*
 * Command that pairs a tag string, which must pass Assert.isValidString, with an integer level
 * stored without a range check; visitors reach it through visit(TaggedCommand).
 */
package com.elrorio.inet.command;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

public final class TaggedCommand extends Command {
 private String tag;
 private int level;
 
 public TaggedCommand(Connection connection,String tag,int level) {
  super(connection);
  Assert.isValidString(tag);
  this.tag = tag;
  this.level = level;
 }
 
 public String getTag() {
  return tag;
 }
 
 public int getLevel() {
  return level;
 }
 
 @Override
 public void accept(CommandVisitor visitor) {
  visitor.visit(this);
 }

}
