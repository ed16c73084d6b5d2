package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GetUploadFormMessage extends WebMsg {

  public static final String FORM_PARAM;
  public static final String FILENAME_PARAM;
  private static final String[] strings;

  public GetUploadFormMessage(RequestContext requestContext, ResponseContext responseContext) {
    super(requestContext, responseContext);
  }

  @Override
  public String getName() {
    return strings[0];
  }

  @Override
  public String getParametersString() {
    return strings[1] + getForm();
  }

  public String getForm() {
    return requestContext.getParameter(FORM_PARAM);
  }

  public List<String> getFilenames() {
    String[] values = requestContext.getParameters(FILENAME_PARAM);
    return values == null ? Collections.<String>emptyList() : Arrays.asList(values);
  }


  @Override
  protected void accept(EventHandler handler) {
    ((Handler) handler).handle(this);
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if(chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 'm');
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    char[] result = chars;
    for(int i = 0, length = chars.length; i < length; i++) {
      result[i] = (char) (result[i] ^ ((i % 5) == 0 ? '\r' : ((i % 5) == 1 ? '\u000b' : ((i % 5) == 2 ? 'Z' : ((i % 5) == 3 ? 'q' : 'm'))))); 
    }
    return new String(result).intern();
  }

  static {
    String[] values = new String[2];
    FILENAME_PARAM = decodeString(toXorChars(""));
    FORM_PARAM = decodeString(toXorChars(""));
    values[0] = decodeString(toXorChars(""));
    values[1] = decodeString(toXorChars(""));
    strings = values;
  }

  public interface Handler extends EventHandler {

    void handle(GetUploadFormMessage message);

  }
}
