// Stand-in for the Android support library's android.support.v4.content.FileProvider
// (only the member the app calls): a content:// Uri of the given authority for a file.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        // The real one maps the file through configured roots and throws outside them.
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }
}
