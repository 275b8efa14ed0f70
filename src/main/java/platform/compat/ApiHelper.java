/*
 * Static one-line wrappers around newer framework calls: they mark a job as expedited, read the
 * top-right rounded corner from window insets, and create and fill a ContentInfo builder. Each
 * method passes its arguments on unchanged, so callers must reach it only on a platform that
 * provides these classes.
 */
package platform.compat;

import android.app.job.JobInfo;
import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public abstract class ApiHelper {

    public static void setExpedited(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }

    public static RoundedCorner getRoundedCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
    }

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    public static void setFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void setLinkUri(ContentInfo.Builder builder, Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    public static void setExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }
}
