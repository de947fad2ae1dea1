/*
 * Starts the system screens that act on a package or an APK file: uninstall or app details, the
 * installer, a share chooser, the app's launcher activity and a store page. File paths leave the
 * app only as content URIs from the FileProvider named after the package plus .fileprovider. Each
 * of those intents grants the receiving app read access.
 */
package app.fenrotia.site.app_backup.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;

public class PackageHelper {

  private static final String APK_TYPE = "application/vnd.android.package-archive";

  // A system app cannot be uninstalled, so type "system" opens its details settings instead.
  public static void uninstallApp(Activity activity, String packageName, String type) {
    // Any type other than exactly "system" asks for a normal uninstall.
    String action = "system".equals(type) ? Settings.ACTION_APPLICATION_DETAILS_SETTINGS : Intent.ACTION_DELETE;
    activity.startActivity(new Intent(action, Uri.parse("package:" + packageName)));
  }

  public static void installApk(Activity activity, String filePath) {
    activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(contentUri(activity, filePath), APK_TYPE)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
  }

  public static void shareApk(Activity activity, String filePath) {
    Intent send = new Intent(Intent.ACTION_SEND).setType(APK_TYPE).putExtra(Intent.EXTRA_STREAM, contentUri(activity, filePath))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // A null title leaves the chooser with its default heading.
    activity.startActivity(Intent.createChooser(send, null));
  }

  public static void launchApp(Activity activity, String packageName) {
    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
    // A package with no launcher activity gives null, and then nothing is started.
    if (intent != null) {
      activity.startActivity(intent);
    }
  }

  public static void openStore(Activity activity, String packageName) {
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
  }

  // Android 7 and later refuse file:// URIs in intents, so files go out through the FileProvider.
  private static Uri contentUri(Activity activity, String filePath) {
    // getUriForFile throws IllegalArgumentException for a path outside the provider's configured
    // roots.
    return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(filePath));
  }
}
