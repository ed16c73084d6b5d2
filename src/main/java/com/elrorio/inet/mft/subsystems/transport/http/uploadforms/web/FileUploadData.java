package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of an upload form that a user filled in for a file: the form's name and each field's values.
 */
public class FileUploadData {

  private final String form;
  private final Map<String, String[]> values = new LinkedHashMap<String, String[]>();

  public FileUploadData(String form) {
    this.form = form;
  }

  public String getForm() {
    return form;
  }

  public void setValue(String name, String[] value) {
    values.put(name, value);
  }

  public Iterable<String> getNames() {
    return values.keySet();
  }

  /**
   * The field's value; the values of a field with several, separated by commas; <code>null</code> for no field.
   */
  public String getValue(String name) {
    String[] value = values.get(name);
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < value.length; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(value[i]);
    }
    return sb.toString();
  }
}
