package com.elrorio.inet;

import com.elrorio.util.FileInfo;

/**
 * A chainable filter for <code>FileInfo</code> information.
 *
 * @see FileInfo
 */
public class FileInfoFilter {
  private FileInfoFilter next;

  /**
   * Creates an instance of the filter.
   *
   * @param next the next filter in the chain
   */
  public FileInfoFilter(FileInfoFilter next) {
    setNext(next);
  }

  /**
   * Creates an instance of the filter.
   */
  public FileInfoFilter() {
  }

  /**
   * Returns the next filter in the chain.
   *
   * @return the next filter in the chain or <code>null</code> if none
   * set
   */
  public FileInfoFilter getNext() {
    return next;
  }

  /**
   * Sets the next filter in the chain.
   *
   * @param next the next filter in the chain, may be <code>null</code>
   */
  public void setNext(FileInfoFilter next) {
    this.next = next;
  }

  /**
   * Applies all filters in the current filter chain.
   *
   * @param infos the file information to filter
   * @return the filtered information
   */
  public FileInfo[] applyFilters(FileInfo[] infos) {
    infos = filter(infos);
    return ((next != null) ? next.applyFilters(infos) : infos);
  }

  /**
   * Filters the passed <code>FileInfo</code> values. The default
   * implementation returns them unchanged.
   *
   * @param infos the file information to filter
   * @return the filtered information
   */
  protected FileInfo[] filter(FileInfo[] infos) {
    return infos;
  }
}
