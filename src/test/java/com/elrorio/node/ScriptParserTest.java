package com.elrorio.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ScriptParserTest {

  @Test
  public void makesOneNodePerStatement() throws Exception {
    String script = "# copy a file, then wait\n"
        + "keyvalue \"in.txt\" 'out dir/in.txt'\r\n"
        + "\n"
        + "  sized 2\n"
        + "flagged log false";
    Node root = new Owner(new ByteArrayInputStream(script.getBytes("UTF-8"))).parse();

    assertEquals(3, root.getChildCount());
    KeyValueNode copy = (KeyValueNode) root.getChild(0);
    assertEquals("\"in.txt\"", copy.getName());
    assertEquals("'out dir/in.txt'", copy.getValue());
    assertEquals(2, ((SizedNode) root.getChild(1)).getSize());
    FlaggedNode flag = (FlaggedNode) root.getChild(2);
    assertEquals("log", flag.getName());
    assertFalse(flag.isEnabled());
  }
}
