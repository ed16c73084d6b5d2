package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import java.util.HashMap;
import java.util.Map;

/**
 * The upload form data of a web session (an HTTP session attribute): the data filled in for each file to
 * upload. A batch form is filled in once for all the files of an upload.
 */
public class FormData {

  public static final String SESSION_ATTRIBUTE = FormData.class.getName();

  private final String name;
  private final boolean batch;
  private final Map<String, FileUploadData> files = new HashMap<String, FileUploadData>();
  private FileUploadData batchData;

  public FormData(String name, boolean batch) {
    this.name = name;
    this.batch = batch;
  }

  public String getName() {
    return name;
  }

  public boolean isBatch() {
    return batch;
  }

  public synchronized void setFileData(String filename, FileUploadData data) {
    files.put(filename, data);
    batchData = data;
  }

  /**
   * The data for the file; for a batch form, the data filled in once where the file has none of its own.
   */
  public synchronized FileUploadData getFileData(String filename) {
    FileUploadData data = files.get(filename);
    return data == null && batch ? batchData : data;
  }
}
