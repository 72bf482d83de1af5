/*
 * Stand-in for the library class com.zhy.base.fileprovider.FileProvider7, which no registry here
 * serves. Only the two members CameraManager calls, handing on to
 * androidx.core's FileProvider with the authority <package name>.fileprovider declared in the
 * manifest (paths in res/xml/file_paths.xml).
 */
package com.zhy.base.fileprovider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class FileProvider7 {

  /** A content URI for the file from the app's FileProvider. */
  public static Uri getUriForFile(Context context, File file) {
    return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
  }

  /**
   * Adds read (and write when writeable) permission flags to the intent and grants them on the URI
   * to every activity that resolves the intent.
   */
  public static void grantPermissions(Context context, Intent intent, Uri uri, boolean writeable) {
    int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
    if (writeable) {
      flags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
    }
    intent.addFlags(flags);
    List<ResolveInfo> resolveInfos =
        context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    for (ResolveInfo resolveInfo : resolveInfos) {
      context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, flags);
    }
  }
}
