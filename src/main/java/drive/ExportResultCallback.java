/*
 * Adapts the helper's blocking Drive calls to Callable, so that one call can be handed to an
 * executor and its returned id collected. The type field picks which call runs.
 */
package drive;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * A Drive call run on the helper's executor: 0 finds the app's folder, 1 creates it, 2 uploads a file into it.
 */
public final class ExportResultCallback implements Callable<String> {
    public final DriveServiceHelper helper;
    public final int type;
    public final String folderId;
    public final File file;
    public final String mimeType;

    /**
     * Leaves folderId, file and mimeType null, so it suits types 0 and 1 only.
     */
    public ExportResultCallback(DriveServiceHelper helper, int type) {
        this(helper, type, null, null, null);
    }

    public ExportResultCallback(DriveServiceHelper helper, int type, String folderId, File file, String mimeType) {
        this.helper = helper;
        this.type = type;
        this.folderId = folderId;
        this.file = file;
        this.mimeType = mimeType;
    }

    @Override
    public String call() throws Exception {
        switch (type) {
            case 0:
                return helper.queryFolder();
            case 1:
                return helper.createFolder();
            default:
                // Every type other than 0 or 1 uploads, under the file's own name, and needs file
                // to be set.
                return helper.uploadFile(folderId, file, file.getName(), mimeType);
        }
    }
}
