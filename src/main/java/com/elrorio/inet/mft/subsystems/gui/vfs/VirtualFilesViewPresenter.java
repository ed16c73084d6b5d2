/*
 * Connects a list view of virtual file entries to a dialog presenter that edits one entry at a
 * time. The list view reports add, edit and delete requests. Add and edit go to a
 * VisualVirtualFilePresenter built in the constructor, and its results return through the
 * VirtualFilePresenter.Listener callbacks, which update the list. onInit must run before any
 * completion callback, because onCreateCompleted and onEditCompleted write to the stored view.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.subsystems.gui.variable.VariableDialog;
import com.elrorio.inet.mft.subsystems.gui.variable.VisualVariablePresenter;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;

public class VirtualFilesViewPresenter implements VirtualFilesView.Listener, VirtualFilePresenter.Listener {

    private final String[] reverseProxies;
  private final VirtualFilePresenter filePresenter;
  private VirtualFilesView view;

    public VirtualFilesViewPresenter(String[] proxies, String[] variables) {
        reverseProxies = proxies;
      // Each add or edit request uses this single dialog presenter, and it offers the same
      // variable names every time.
      filePresenter = new VisualVirtualFilePresenter(new VirtualFileDialog(), new VisualVariablePresenter(new VariableDialog()), variables);
    }

  public void onInit(VirtualFilesView view) {
    Assert.notNull(view);
    this.view = view;
  }

  public void onAddFile(VirtualFilesView view) {
    // The current file list is passed so that, in create mode, the dialog can reject a path
    // another entry already has.
    filePresenter.create(this, view.getFiles(), reverseProxies);
  }

  public void onEditFile(VirtualFilesView view, VirtualFileDescriptor descriptor) {
    filePresenter.edit(this, descriptor, reverseProxies);
  }

  public void onDeleteFile(VirtualFilesView view, VirtualFileDescriptor descriptor) {
    // If confirmDeletion throws, deleteFile is skipped. An exception from either call is caught
    // and the method returns without changing anything.
    try {
      view.confirmDeletion(descriptor);
      view.deleteFile(view.getSelectedIndex());
    } catch (Exception e) {
      return;
    }
  }

  public void onCreateCompleted(VirtualFilePresenter presenter, VirtualFileDescriptor result) {
    view.addFile(result);
  }

    public void onEditCompleted(VirtualFilePresenter presenter, VirtualFileDescriptor result) {
      // The entry is replaced at whatever row is selected when the dialog is submitted, so the
      // selection must still be on the edited row at that point.
      view.replaceFile(result, view.getSelectedIndex());
    }

    public void onCancelled(VirtualFilePresenter presenter) {
        // ignore
    }

}
