package com.torratro.sensordata.saving;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the Drive v3 requests saveToDrive needs on a single background thread, each as a Task.
 * Every Task's result is a Drive File: it holds an "id" when the folder or file exists, and is
 * empty when a search finds nothing.
 */
public class DriveServiceHelper {

	private static final String FOLDER_MIME = "application/vnd.google-apps.folder";

	private final Executor mExecutor = Executors.newSingleThreadExecutor();
	private final Drive mDriveService;

	public DriveServiceHelper(Drive driveService) {
		mDriveService = driveService;
	}

	/**
	 * Finds a folder (not in the trash) by name: the first match, or an empty File when none.
	 */
	public Task<File> searchFolder(String name) {
		return Tasks.call(mExecutor, () -> {
			FileList result = mDriveService.files().list()
					.setQ("mimeType='" + FOLDER_MIME + "' and name='" + name + "' and trashed=false")
					.setSpaces("drive")
					.setFields("files(id, name)")
					.execute();
			List<File> files = result.getFiles();
			return (files == null || files.isEmpty()) ? new File() : files.get(0);
		});
	}

	/**
	 * Creates a folder in the given parent folder, or in the Drive root when parent is null.
	 */
	public Task<File> createFolder(String name, String parent) {
		return Tasks.call(mExecutor, () -> {
			File metadata = new File()
					.setName(name)
					.setMimeType(FOLDER_MIME)
					.setParents(Collections.singletonList(parent == null ? "root" : parent));
			return mDriveService.files().create(metadata).setFields("id").execute();
		});
	}

	/**
	 * Uploads a plain text file with the given content into the folder.
	 */
	public Task<File> createTextFile(String name, String content, String folderId) {
		return Tasks.call(mExecutor, () -> {
			File metadata = new File()
					.setName(name)
					.setMimeType("text/plain")
					.setParents(Collections.singletonList(folderId));
			return mDriveService.files()
					.create(metadata, ByteArrayContent.fromString("text/plain", content))
					.setFields("id, name")
					.execute();
		});
	}
}
