/*
 * Packs one app into a fixed seven-item list and carries it across processes as a Parcelable. The
 * list built from PackageInfo is the one written to a Parcel and rebuilt from it, and toList
 * returns it unchanged, in the same order.
 */
package app.fenrotia.site.app_backup.service;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.pm.PackageInfoCompat;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * What the Dart side is told of one app: label, package name, version name, version code, APK
 * path, APK size in bytes and whether it is a system app, in that order.
 */
public class AppInfo implements Parcelable {

  private final List<?> values;

  AppInfo(PackageInfo info, PackageManager pm) {
    ApplicationInfo app = info.applicationInfo;
    // sourceDir is used twice, as the path and to measure the file; File.length gives 0 for a file
    // that does not exist. The version code comes back as a long on every API level.
    values = Arrays.asList(app.loadLabel(pm).toString(), info.packageName, info.versionName,
        PackageInfoCompat.getLongVersionCode(info), app.sourceDir, new File(app.sourceDir).length(),
        (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
  }

  private AppInfo(Parcel in) {
    // The items are strings, a Long and a Boolean, types Parcel reads without a class loader; a
    // null versionName comes back as a null item.
    values = in.readArrayList(null);
  }

  public List<?> toList() {
    return values;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeList tags each item with its type, which lets the reading constructor rebuild the same
    // seven values.
    dest.writeList(values);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
    @Override
    public AppInfo createFromParcel(Parcel in) {
      return new AppInfo(in);
    }

    @Override
    public AppInfo[] newArray(int size) {
      return new AppInfo[size];
    }
  };
}
