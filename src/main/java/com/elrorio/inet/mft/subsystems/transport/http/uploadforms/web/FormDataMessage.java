/*
 * Wraps a web request that carries the fields of one file in an upload form, exposing the form
 * name, the filename and every other request parameter. The two parameter names, the message name
 * and the prefix of the parameter string are built once in the static initializer. accept casts
 * the handler to the nested Handler interface and passes it this message.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class FormDataMessage extends WebMsg {

  private static final String FORM_PARAM;
  private static final String FILENAME_PARAM;
  private static final String[] strings;

  public FormDataMessage(RequestContext requestContext, ResponseContext responseContext) {
    super(requestContext, responseContext);
  }

  @Override
  public String getName() {
    return strings[1];
  }

  @Override
  public String getParametersString() {
    // The form value is appended to the prefix held in strings[0]; when the parameter is absent,
    // string concatenation appends "null".
    return strings[0] + getForm();
  }

  public String getForm() {
    return requestContext.getParameter(FORM_PARAM);
  }

  public String getFilename() {
    return requestContext.getParameter(FILENAME_PARAM);
  }

  /**
   * Collects every request parameter name into a set, then drops the form and filename parameters
   * so that only the file's own fields remain.
   */
  public Set<String> getParameterNames() {
    Set<String> names = new HashSet<String>();
    Enumeration e = requestContext.getRequest().getParameterNames();
    names.addAll(Collections.list(e));
    names.remove(FORM_PARAM);
    names.remove(FILENAME_PARAM);
    return names;
  }

  public String[] getParameterValues(String name) {
    return requestContext.getRequest().getParameterValues(name);
  }

  @Override
  protected void accept(EventHandler handler) {
    ((Handler) handler).handle(this);
  }

  /**
   * A one-character string gets one extra XOR before decodeString runs.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if(chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 'W');
    }
    return chars;
  }

  /**
   * Each character is XORed with one of five key characters chosen by its index modulo 5; result
   * is the same array as chars, so the input is overwritten.
   */
  private static String decodeString(char[] chars) {
    char[] result = chars;
    for(int i = 0, length = chars.length; i < length; i++) {
      result[i] = (char) (result[i] ^ ((i % 5) == 0 ? 'l' : ((i % 5) == 1 ? '3' : ((i % 5) == 2 ? '{' : ((i % 5) == 3 ? 'e' : 'W'))))); 
    }
    // Interning makes equal decoded strings share one instance.
    return new String(result).intern();
  }

  static {
    // Every constant is built here before any instance exists, so the accessors never see these
    // fields unset.
    String[] values = new String[2];
    FORM_PARAM = decodeString(toXorChars(""));
    FILENAME_PARAM = decodeString(toXorChars(""));
    values[0] = decodeString(toXorChars(""));
    values[1] = decodeString(toXorChars(""));
    strings = values;
  }

  public interface Handler extends EventHandler {

    void handle(FormDataMessage message);

  }
}
