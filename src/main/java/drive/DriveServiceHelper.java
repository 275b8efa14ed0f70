/*
 * Wraps the blocking Drive calls of an upload: finding the app's folder by name and MIME type,
 * creating it, and uploading a local file into a folder given by id. Callers run these calls on
 * the single-thread executor, so they execute one at a time in submission order.
 */
package drive;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Drive calls of the export: find or create the app's folder, upload a file into it.
 */
public final class DriveServiceHelper {
    public static final String FOLDER_NAME = "MyTracks";
    public static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Drive drive;

    public DriveServiceHelper(Drive drive) {
        this.drive = drive;
    }

    /** The id of the app's folder, or null when there is none. */
    public String queryFolder() throws IOException {
        FileList result = drive.files().list()
                .setQ("mimeType='" + FOLDER_MIME_TYPE + "' and name='" + FOLDER_NAME + "' and trashed=false")
                .setSpaces("drive")
                .setFields("files(id, name)")
                .execute();
        // If several folders match, the first one returned wins. An absent or empty list gives
        // null.
        return result.getFiles() == null || result.getFiles().isEmpty() ? null : result.getFiles().get(0).getId();
    }

    public String createFolder() throws IOException {
        File metadata = new File().setName(FOLDER_NAME).setMimeType(FOLDER_MIME_TYPE);
        // With no parents set, the folder is created in the root of the user's Drive. Only the id
        // field is requested back.
        return drive.files().create(metadata).setFields("id").execute().getId();
    }

    public String uploadFile(String folderId, java.io.File file, String name, String mimeType) throws IOException {
        // The file is placed in the folder given by folderId under the given name.
        File metadata = new File().setName(name).setParents(Collections.singletonList(folderId));
        Drive.Files.Create create = drive.files().create(metadata, new FileContent(mimeType, file)).setFields("id");
        // Direct upload sends the whole file in one request instead of a resumable, chunked
        // session.
        create.getMediaHttpUploader().setDirectUploadEnabled(true);
        return create.execute().getId();
    }
}
