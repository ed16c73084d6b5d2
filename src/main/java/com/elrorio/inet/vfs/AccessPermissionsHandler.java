package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.Request.RequestException;

/**
 * Answers a session's file access checks by the permissions of the file's virtual folder, as the sessions ask
 * them: a directory to make ({@link ReadRequest}), a file or directory to delete ({@link WriteRequest}), a
 * directory to list ({@link DeleteRequest}), a file to rename and its target ({@link RenameRequest}), a file to
 * download ({@link FileRequest}) and a file or directory to upload to ({@link DirectoryRequest}).
 */
public class AccessPermissionsHandler implements ReadRequestHandler, WriteRequestHandler, DeleteRequestHandler,
		RenameRequestHandler, FileRequestHandler, DirectoryRequestHandler {

	public void bind(EventContext context) {
		context.bind(ReadRequest.class, this);
		context.bind(WriteRequest.class, this);
		context.bind(DeleteRequest.class, this);
		context.bind(RenameRequest.class, this);
		context.attach(this, FileRequest.class);
		context.attach(this, DirectoryRequest.class);
	}

	public void handle(ReadRequest request) {
		check(request, request.getFile().getAccessPermissions().isDirectoryMakingAllowed());
	}

	public void handle(WriteRequest request) {
		AccessPermissions permissions = request.getFile().getAccessPermissions();
		check(request, request.getFile().isDirectory() ? permissions.isDirectoryDeletionAllowed()
				: permissions.isFileDeletionAllowed());
	}

	public void handle(DeleteRequest request) {
		AccessPermissions permissions = request.getFile().getAccessPermissions();
		check(request, permissions.isDirectoriesListingAllowed() || permissions.isFileListingAllowed());
	}

	public void handle(RenameRequest request) {
		check(request, request.getFile().getAccessPermissions().isFileRenamingAllowed()
				&& request.getTarget().getAccessPermissions().isFileRenamingAllowed());
	}

	public void handle(FileRequest request, EventContext context) throws RequestException {
		if (!request.getFile().getAccessPermissions().isFileDownloadingAllowed()) {
			throw new RequestException(request, request.getFile().getPath());
		}
	}

	public void handle(DirectoryRequest request, EventContext context) throws RequestException {
		if (!request.getFile().getAccessPermissions().isFileUploadingAllowed()) {
			throw new RequestException(request, request.getFile().getPath());
		}
	}

	private static void check(FileAccessRequest request, boolean allowed) {
		if (!allowed) {
			request.setDenied(new PermissionException(request.getFile().getPath()));
		}
	}
}
