/*
 * Runs package-manager queries and icon rendering on one shared background thread and reports each
 * result through a ResultReceiver. Each public method only takes the PackageManager on the
 * caller's thread and queues a Job, and the jobs run one at a time in the order they were
 * submitted. A job's Bundle is sent with code 0. Any exception, such as an unknown package, a bad
 * index or a file that is not an APK, is sent as code 1 with no data.
 */
package app.fenrotia.site.app_backup.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Reads installed apps and APK files on one background thread; each method reports through its
 * receiver, code 0 with the result or 1 on failure.
 */
public class AppInfoService {

  /**
   * A single thread means two lookups or icon writes never run at the same time.
   */
  private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

  private interface Job {
    Bundle run(PackageManager pm) throws Exception;
  }

  private static void submit(Context context, ResultReceiver receiver, Job job) {
    PackageManager pm = context.getPackageManager();
    EXECUTOR.execute(() -> {
      try {
        // job.run may return null, as writePng does, so a code 0 result can arrive without a
        // Bundle.
        receiver.send(0, job.run(pm));
      } catch (Exception e) {
        // The exception itself is dropped; the receiver only learns that the job failed.
        receiver.send(1, null);
      }
    });
  }

  public static void getAppCount(Context context, ResultReceiver receiver) {
    submit(context, receiver, pm -> {
      Bundle data = new Bundle();
      // Counts every installed package, system apps included; getAppInfoAt indexes the same list.
      data.putInt("data", pm.getInstalledPackages(0).size());
      return data;
    });
  }

  public static void getAppInfoAt(Context context, int index, ResultReceiver receiver) {
    // The list is fetched again on each call. An index counted earlier can therefore name another
    // app, or fall out of range after packages change, which throws and reports 1.
    submit(context, receiver, pm -> appInfo(pm, pm.getInstalledPackages(0).get(index)));
  }

  public static void getAppInfoByPackage(Context context, String packageName, ResultReceiver receiver) {
    submit(context, receiver, pm -> appInfo(pm, pm.getPackageInfo(packageName, 0)));
  }

  public static void cacheAppIcon(Context context, String packageName, String savePath, ResultReceiver receiver) {
    // The PNG goes to savePath, and FileOutputStream replaces any file already there.
    submit(context, receiver, pm -> writePng(pm.getApplicationInfo(packageName, 0).loadIcon(pm), savePath));
  }

  public static void getApkLabel(Context context, String filePath, ResultReceiver receiver) {
    submit(context, receiver, pm -> {
      Bundle data = new Bundle();
      data.putString("label", archive(pm, filePath).loadLabel(pm).toString());
      return data;
    });
  }

  // Writes the icon beside the APK, at filePath + ".png".
  public static void cacheApkIcon(Context context, String filePath, ResultReceiver receiver) {
    submit(context, receiver, pm -> writePng(archive(pm, filePath).loadIcon(pm), filePath + ".png"));
  }

  private static Bundle appInfo(PackageManager pm, PackageInfo info) {
    Bundle data = new Bundle();
    data.putParcelable("data", new AppInfo(info, pm));
    return data;
  }

  // The APK's application info, pointed at the file so that its label and icon load from it.
  private static ApplicationInfo archive(PackageManager pm, String filePath) throws IOException {
    PackageInfo info = pm.getPackageArchiveInfo(filePath, 0);
    if (info == null) {
      throw new IOException("Not an APK: " + filePath);
    }
    info.applicationInfo.sourceDir = filePath;
    info.applicationInfo.publicSourceDir = filePath;
    return info.applicationInfo;
  }

  private static Bundle writePng(Drawable icon, String path) throws IOException {
    // The bitmap takes the drawable's intrinsic size. A drawable without one reports -1, which
    // createBitmap rejects, and the job then reports 1.
    Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    // A drawable paints only inside its bounds, so without this nothing would reach the bitmap.
    icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    icon.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(path)) {
      // PNG is lossless, so the quality argument of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Returning null makes the receiver get code 0 with no data.
    return null;
  }
}
