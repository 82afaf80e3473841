// A small replacement for the device's document storage (the provider behind ACTION_OPEN_DOCUMENT_TREE),
// written for this project because Robolectric has none. It serves one folder of this machine through
// DocumentsContract: roots, documents, children, open, create. Only what DocumentFile and ContentResolver
// ask of it for the app's calls.
package documentsstub;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The served folder is set with setRoot (or install). A document id is the path relative to the folder's
 * parent, so the folder itself is its name ("Sensor Data") and a file in it "Sensor Data/x.txt".
 */
public class FolderDocumentsProvider extends DocumentsProvider {

	public static final String AUTHORITY = "documentsstub.folder";
	private static final String ROOT_ID = "folder";
	private static final String[] ROOT_COLUMNS = {Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_TITLE,
			Root.COLUMN_FLAGS, Root.COLUMN_AVAILABLE_BYTES};
	private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
			Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

	private static File root;

	public static void setRoot(File folder) {
		root = folder;
	}

	/**
	 * Serves folder (made if missing) and registers it for AUTHORITY with Robolectric (through its
	 * Robolectric.buildContentProvider, found by reflection since the app's sources can't name it).
	 * Returns the folder's tree Uri, the one ACTION_OPEN_DOCUMENT_TREE would give back.
	 */
	public static Uri install(File folder) {
		folder.mkdirs();
		setRoot(folder);
		try {
			Object controller = Class.forName("org.robolectric.Robolectric")
					.getMethod("buildContentProvider", Class.class).invoke(null, Front.class);
			controller.getClass().getMethod("create", String.class).invoke(controller, AUTHORITY);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Robolectric could not register the provider", e);
		}
		return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getName());
	}

	/**
	 * What install registers. Robolectric's ContentResolver calls ContentProvider.query(uri, projection,
	 * selection, args, sortOrder), which DocumentsProvider makes final and refuses; this front hands each
	 * call on to a FolderDocumentsProvider in the form a DocumentsProvider takes.
	 */
	public static class Front extends ContentProvider {
		private final FolderDocumentsProvider documents = new FolderDocumentsProvider();

		@Override
		public boolean onCreate() {
			ProviderInfo info = new ProviderInfo();
			info.authority = AUTHORITY;
			info.exported = true;
			info.grantUriPermissions = true;
			info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
			info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
			documents.attachInfo(getContext(), info);
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return documents.query(uri, projection,
					ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
		}

		@Override
		public String getType(Uri uri) {
			return documents.getType(uri);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return documents.call(method, arg, extras);
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return documents.openFile(uri, mode);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor queryRoots(String[] projection) {
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : ROOT_COLUMNS);
		cursor.newRow()
				.add(Root.COLUMN_ROOT_ID, ROOT_ID)
				.add(Root.COLUMN_DOCUMENT_ID, root.getName())
				.add(Root.COLUMN_TITLE, root.getName())
				.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD)
				.add(Root.COLUMN_AVAILABLE_BYTES, root.getUsableSpace());
		return cursor;
	}

	@Override
	public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
		addRow(cursor, documentId, toFile(documentId));
		return cursor;
	}

	@Override
	public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
			throws FileNotFoundException {
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
		File[] children = toFile(parentDocumentId).listFiles();
		if (children != null) {
			for (File child : children) addRow(cursor, parentDocumentId + "/" + child.getName(), child);
		}
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
			throws FileNotFoundException {
		return ParcelFileDescriptor.open(toFile(documentId), ParcelFileDescriptor.parseMode(mode));
	}

	/** Makes the file or folder; a name already taken gets " (1)", " (2)"... before its extension. */
	@Override
	public String createDocument(String parentDocumentId, String mimeType, String displayName)
			throws FileNotFoundException {
		File parent = toFile(parentDocumentId);
		int dot = displayName.lastIndexOf('.');
		String stem = dot > 0 ? displayName.substring(0, dot) : displayName;
		String extension = dot > 0 ? displayName.substring(dot) : "";
		File file = new File(parent, displayName);
		for (int n = 1; file.exists(); n++) file = new File(parent, stem + " (" + n + ")" + extension);
		try {
			boolean made = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
			if (!made) throw new IOException("not made");
		} catch (IOException e) {
			throw new FileNotFoundException("Cannot create " + file + ": " + e.getMessage());
		}
		return parentDocumentId + "/" + file.getName();
	}

	@Override
	public boolean isChildDocument(String parentDocumentId, String documentId) {
		return documentId.startsWith(parentDocumentId + "/");
	}

	private File toFile(String documentId) throws FileNotFoundException {
		String name = root.getName();
		if (!documentId.equals(name) && !documentId.startsWith(name + "/")) {
			throw new FileNotFoundException("Not in the served folder: " + documentId);
		}
		File file = new File(root.getParentFile(), documentId);
		if (!file.exists()) throw new FileNotFoundException("Missing " + documentId);
		return file;
	}

	private static void addRow(MatrixCursor cursor, String documentId, File file) {
		int flags = file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE;
		cursor.newRow()
				.add(Document.COLUMN_DOCUMENT_ID, documentId)
				.add(Document.COLUMN_DISPLAY_NAME, file.getName())
				.add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR
						: file.getName().endsWith(".txt") ? "text/plain" : "application/octet-stream")
				.add(Document.COLUMN_FLAGS, flags)
				.add(Document.COLUMN_SIZE, file.length())
				.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
	}
}
