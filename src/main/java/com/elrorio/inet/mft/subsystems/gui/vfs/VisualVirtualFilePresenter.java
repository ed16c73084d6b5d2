/*
 * Runs a dialog for creating or editing one virtual file entry. An entry maps a virtual path
 * either to a local real path or to a named reverse proxy, and it carries flags and ten access
 * permissions. create or edit stores the listener, resets the dialog to defaults, fills it from
 * the descriptor when editing, and shows it. The dialog then calls back onSubmit, onCancel,
 * onSelectRealPath or onAddVariable. onSubmit validates, hides the dialog, builds a new descriptor
 * from the dialog fields and reports it as an edit or a creation depending on editMode. Variable
 * picking is delegated to a second presenter, and its result is inserted into the dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.variable.VariablePresenter;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;

public class VisualVirtualFilePresenter implements VirtualFilePresenter, VariablePresenter.Listener, VirtualFileView.Listener {

  private final VirtualFileView view;
    private final String[] variables;
    private final VariablePresenter variablePresenter;
  /**
   * Replaced on every create or edit call, so only the latest caller receives the submit or cancel
   * result.
   */
  private VirtualFilePresenter.Listener listener;
  /**
   * Read only by the duplicate-path check, which runs only when not in edit mode. edit does not
   * reset this field.
   */
  private VirtualFileDescriptor[] descriptors;
  /**
   * Chooses which listener callback onSubmit fires, and whether validate checks for duplicate
   * paths.
   */
  private boolean editMode;

    public VisualVirtualFilePresenter(VirtualFileView view, VariablePresenter variablePresenter, String[] variables) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(variablePresenter);
        this.variablePresenter = variablePresenter;
        this.variables = variables;
    }

  public void create(VirtualFilePresenter.Listener listener, VirtualFileDescriptor[] descriptors, String ... reverseProxies) {
    Assert.notNull(listener);
    this.listener = listener;
    Assert.notNull(descriptors);
    this.descriptors = descriptors;
    // Fields are reset before showing so that values from an earlier dialog session don't carry
    // over; the path stays editable for a new entry.
    editMode = false;
    clearView();
    view.setPathEnabled(true);
    view.setReverseProxies(reverseProxies);
    view.show(this);
  }

  public void edit(VirtualFilePresenter.Listener listener, VirtualFileDescriptor descriptor, String ... reverseProxies) {
    Assert.notNull(listener);
    this.listener = listener;
    // editMode is set before setDescriptor fills the fields. The path field is disabled
    // afterwards, so an edited entry keeps its path, which is why validate skips the duplicate
    // check in this mode.
    editMode = true;
    clearView();
    view.setReverseProxies(reverseProxies);
    setDescriptor(descriptor);
    view.setPathEnabled(false);
    view.show(this);
  }

    public void onCompleted(VariablePresenter presenter, String result) {
        // The chosen name goes through Variables.decorate before the dialog inserts it.
        view.addVariable(Variables.decorate(result));
    }

    public void onCancelled(VariablePresenter presenter) {
        // ignore
    }

    public void onSubmit(VirtualFileView view) {
      // On a validation failure validate has already shown the error, and the dialog stays open
      // for correction.
      if (!validate(view)) return;
    this.view.hide();
    VirtualFileDescriptor newDescriptor = createDescriptor(view);
        // A new descriptor object is reported in both modes. The caller decides where it goes:
        // appended for a creation, or replacing the selected row for an edit.
        if (editMode) {
      listener.onEditCompleted(this, newDescriptor);
    } else {
      listener.onCreateCompleted(this, newDescriptor);
    }
  }

  public void onCancel(VirtualFileView view) {
    view.hide();
    listener.onCancelled(this);
  }

  public void onSelectRealPath(VirtualFileView view) {
    view.selectRealPath();
  }

    public void onAddVariable(VirtualFileView view) {
        variablePresenter.selectVariable(this, variables);
    }

  /**
   * These are the defaults a new entry starts with: no path, real-path mode with an empty real
   * path, create-if-not-exists on, not denied, not secured, indexable, and every permission
   * granted.
   */
  private void clearView() {
    view.setPath(null);
    view.setRealPath("");
    view.setRealPathSelected(true);
    view.setReverseProxySelected(false);
    view.setCreateIfNotExists(true);
    view.setDenied(false);
    view.setSecured(false);
      view.setIndexable(true);
      view.setFileDownloadingSelected(true);
    view.setFileUploadingSelected(true);
    view.setFileAppendingSelected(true);
    view.setFileDeletionSelected(true);
    view.setFileListingSelected(true);
    view.setFileRenamingSelected(true);
    view.setDirectoryMakingSelected(true);
    view.setDirectoriesListingSelected(true);
    view.setDirectoryDeletionSelected(true);
    view.setSubdirectoriesBrowsingSelected(true);
  }

  private void setDescriptor(VirtualFileDescriptor descriptor) {
    view.setPath(descriptor.getPath());
    // A local descriptor selects real-path mode and copies its create flag. A remote descriptor
    // selects reverse-proxy mode by name and forces create-if-not-exists off. Any other descriptor
    // type keeps the mode clearView set.
    if (descriptor instanceof VirtualLocalFileDescriptor) {
      view.setRealPath(((VirtualLocalFileDescriptor)descriptor).getRealPath());
      view.setRealPathSelected(true);
      view.setCreateIfNotExists(((VirtualLocalFileDescriptor)descriptor).getCreateIfNotExists());
        } else if (descriptor instanceof VirtualRemoteFileDescriptor) {
            view.setReverseProxy(((VirtualRemoteFileDescriptor) descriptor).getName());
            view.setReverseProxySelected(true);
            view.setCreateIfNotExists(false);
    }
    view.setDenied(descriptor.isDenied());
    view.setSecured(descriptor.isSecured());
      view.setIndexable(descriptor.isIndexable());
      AccessPermissions perms = descriptor.getAccessPermissions();
    view.setFileDownloadingSelected(perms.isFileDownloadingAllowed());
    view.setFileUploadingSelected(perms.isFileUploadingAllowed());
    view.setFileAppendingSelected(perms.isFileAppendingAllowed());
    view.setFileDeletionSelected(perms.isFileDeletionAllowed());
    view.setFileListingSelected(perms.isFileListingAllowed());
    view.setFileRenamingSelected(perms.isFileRenamingAllowed());
    view.setDirectoryMakingSelected(perms.isDirectoryMakingAllowed());
    view.setDirectoriesListingSelected(perms.isDirectoriesListingAllowed());
    view.setDirectoryDeletionSelected(perms.isDirectoryDeletionAllowed());
    view.setSubdirectoriesBrowsingSelected(perms.isSubdirectoriesBrowsingAllowed());
  }

  /**
   * The checks run in order and only the first failure is shown: path, duplicate path (create mode
   * only), then the field that belongs to the selected mode. A path that is blank, or that resolve
   * returns null for, is rejected. Two spellings that resolve to the same path count as
   * duplicates, because both sides are compared after resolution.
   */
  private boolean validate(VirtualFileView view) {
    if (view.getPath().trim().length() == 0 ||
             VirtualPathUtils.resolve(VirtualPathUtils.rootPath(), view.getPath()) == null) {
      view.showBadPathError();
      return false;
    } else if (!editMode &&
               Algorithms.find(descriptors, new VisualVirtualFilePresenter$SamePath(canonizePath(view.getPath()))) != null) {
      view.showPathExistsError();
      return false;
        } else if (view.isRealPathSelected() && view.getRealPath().trim().length() == 0) {
      view.showBadRealPathError();
      return false;
        } else if (view.isReverseProxySelected() && view.getReverseProxy() == null) {
            view.showBadReverseProxyError();
            return false;
    } else {
      return true;
    }
  }

  private VirtualFileDescriptor createDescriptor(VirtualFileView view) {
    // These arguments are positional, and their order differs from setDescriptor's: deletion comes
    // before appending, and directory listing before directory making. Any change must match the
    // AccessPermissions constructor order.
    AccessPermissions permissions = new AccessPermissions(view.isFileDownloadingSelected(),
                                                          view.isFileUploadingSelected(),
                                                          view.isFileDeletionSelected(),
                                                          view.isFileAppendingSelected(),
                                                          view.isFileListingSelected(),
                                                          view.isFileRenamingSelected(),
                                                          view.isDirectoriesListingSelected(),
                                                          view.isDirectoryMakingSelected(),
                                                          view.isDirectoryDeletionSelected(),
                                                          view.isSubdirectoriesBrowsingSelected());
    // Real-path mode produces a local descriptor; any other choice produces a remote one bound to
    // the selected proxy.
    return view.isRealPathSelected()
           ? createLocalFileDescriptor(view, permissions)
                : createRemoteFileDescriptor(view, permissions);
    }

    private VirtualFileDescriptor createLocalFileDescriptor(VirtualFileView view, AccessPermissions permissions) {
    return new VirtualLocalFileDescriptor(canonizePath(view.getPath()),
                                          permissions,
                                          view.isSecured(),
                                          view.isDenied(),
                                          view.isIndexable(),
                                          view.getRealPath(),
                                          view.isCreateIfNotExists());
    }

    /**
     * A remote entry is always created non-indexable with no create-if-not-exists flag, whatever
     * the dialog shows for the indexable box.
     */
    private VirtualFileDescriptor createRemoteFileDescriptor(VirtualFileView view, AccessPermissions permissions) {
        return new VirtualRemoteFileDescriptor(canonizePath(view.getPath()),
                                               permissions,
                                               view.isSecured(),
                                               view.isDenied(),
                                               false,
                                               view.getReverseProxy());
    }

  /**
   * The same resolution is used for the stored path and for the SamePath comparison, so duplicate
   * detection and stored entries agree.
   */
  private String canonizePath(String path) {
    return VirtualPathUtils.resolve(VirtualPathUtils.rootPath(), path);
  }

}
