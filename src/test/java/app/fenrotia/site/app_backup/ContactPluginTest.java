/*
 * Drives the app's method channel end to end under Robolectric. Each test starts MainActivity,
 * sends calls through the activity's FlutterNativeView with FlutterLauncher.call, and checks the
 * reply value, error code or reply kind, along with any activity the app starts. Setup installs
 * one extra system package whose APK is a 123-byte file, so its size and path are known in
 * advance. It also copies target/app-resources.apk to app.apk for the APK file tests.
 */
package app.fenrotia.site.app_backup;

import static io.flutter.FlutterLauncher.call;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import io.flutter.app.FlutterActivity;
import io.flutter.view.FlutterNativeView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContactPluginTest {
  private static final String APK_TYPE = "application/vnd.android.package-archive";
  /**
   * The URI expected for /data/a.apk; its authority is the package name plus .fileprovider, as
   * PackageHelper builds it.
   */
  private static final Uri APK_URI = Uri.parse("content://app.fenrotia.site.app_backup.fileprovider/root/data/a.apk");

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private FlutterNativeView view;
  private String apk;
  private String installed;

  // Starts the app beside one more installed app, a system app, and a copy of the app's own APK.
  @Before
  public void start() throws Exception {
    // setup() takes the activity through its start-up lifecycle before any call is sent.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    view = activity.messenger();
    apk = folder.getRoot() + "/app.apk";
    Files.copy(Paths.get("target/app-resources.apk"), Paths.get(apk));
    // newFile gives an empty file; writing 123 zero bytes sets the size getAppInfo must report.
    installed = Files.write(folder.newFile().toPath(), new byte[123]).toString();
    PackageInfo info = new PackageInfo();
    info.packageName = "com.example.one";
    info.versionName = "2.1";
    info.setLongVersionCode(7);
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = info.packageName;
    info.applicationInfo.nonLocalizedLabel = "One";
    info.applicationInfo.sourceDir = installed;
    // FLAG_SYSTEM makes the last list item true.
    info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
    // Together with the app itself, this makes the two installed packages that getAppNum must
    // count.
    shadowOf(activity.getPackageManager()).installPackage(info);
  }

  private int receivers() {
    // Counts the broadcast receivers registered on the application, read through Robolectric's
    // shadow.
    return shadowOf(activity.getApplication()).getRegisteredReceivers().size();
  }

  private Object reply(String method, Object arguments) throws Exception {
    return call(view, method, arguments).value;
  }

  private String error(String method, Object arguments) throws Exception {
    return call(view, method, arguments).code;
  }

  private String opened(String method, Object arguments) throws Exception {
    // A reply of 0 is the success value the app's starting calls send.
    assertEquals(0, reply(method, arguments));
    // Intent does not override equals, so the started intent is returned as a URI string for
    // comparison by value.
    return shadowOf(activity).getNextStartedActivity().toUri(0);
  }

  @Test
  public void startRegistersThePluginOnce() throws Exception {
    assertEquals(2, reply("getAppNum", null));
    // Registering a second time must not add a second receiver.
    ContactRegistrant.registerWith(activity);
    assertEquals(1, receivers());
  }

  @Test
  public void destroyUnregistersThePackageReceiverOnce() throws Exception {
    controller.destroy();
    assertEquals(0, receivers());
    Method onDestroy = FlutterActivity.class.getDeclaredMethod("onDestroy");
    onDestroy.setAccessible(true);
    // After destroy has already unregistered the receiver, onDestroy runs a second time by
    // reflection. The test passes only if that run does not throw, as unregistering an unknown
    // receiver would.
    onDestroy.invoke(activity);
  }

  @Test
  public void unknownMethodRepliesNotImplemented() throws Exception {
    assertEquals("notImplemented", call(view, "noSuchMethod", null).kind);
  }

  @Test
  public void getAppInfoGivesTheAppAtThatIndexAndByName() throws Exception {
    // The version code 7 and the size 123 are longs, matching what AppInfo packs.
    List<Object> one = List.of("One", "com.example.one", "2.1", 7L, installed, 123L, true);
    // The order of installed packages is not fixed, so the index of com.example.one is looked up
    // first.
    int index = activity.getPackageManager().getInstalledPackages(0).get(0).packageName.equals("com.example.one") ? 0 : 1;
    assertEquals(one, reply("getAppInfo", index));
    assertEquals(one, reply("getAppInfoByName", "com.example.one"));
  }

  @Test
  public void iconsAreWrittenAsPng() throws Exception {
    String path = folder.getRoot() + "/icon.png";
    // getAppIcon takes a package name and an output path, while getApkIcon writes its PNG beside
    // the APK.
    assertEquals(0, reply("getAppIcon", List.of("com.example.one", path)));
    assertNotNull(ImageIO.read(new File(path)));
    assertEquals(0, reply("getApkIcon", apk));
    assertNotNull(ImageIO.read(new File(apk + ".png")));
  }

  @Test
  public void getApkLabelReadsTheApk() throws Exception {
    // The label comes from the copied APK's own manifest.
    assertEquals("app_backup", reply("getApkLabel", apk));
  }

  @Test
  public void badArgumentsAndUnknownAppsReplyErrors() throws Exception {
    assertEquals("Invalid parameters", error("getAppInfo", 1.5));
    // 1.5 is not a whole number, and index 2 is past the two installed packages.
    assertEquals("Error", error("getAppInfo", 2));
    assertEquals("Error", error("getAppInfoByName", "no.such.app"));
    assertEquals("Invalid parameters", error("getAppIcon", List.of("com.example.one")));
    assertEquals("Invalid parameters", error("getAppIcon", List.of(1, "icon.png")));
    String notes = folder.newFile().getPath();
    // notes is an empty file, so reading it as an APK fails and the service reports 1. getApkLabel
    // turns that into error code "1", while getApkIcon replies 1 as a success value.
    assertEquals("1", error("getApkLabel", notes));
    assertEquals(1, reply("getApkIcon", notes));
    assertEquals("Invalid parameters", error("installAPK", 5));
    assertEquals("Invalid parameters", error("shareAPK", List.of("a.apk", "b.apk")));
    assertEquals("Invalid parameters", error("uninstallAPK", List.of("com.example.one")));
    // None of the bad calls may have started an activity.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void openSysSettingOpensTheSettingsScreen() throws Exception {
    assertEquals(new Intent(Settings.ACTION_WIFI_SETTINGS).toUri(0), opened("openSysSetting", Settings.ACTION_WIFI_SETTINGS));
  }

  @Test
  public void uninstallOpensUninstallOrForSystemAppsTheDetails() throws Exception {
    Uri one = Uri.parse("package:com.example.one");
    assertEquals(new Intent(Intent.ACTION_DELETE, one).toUri(0), opened("uninstallAPK", List.of("com.example.one", "user")));
    assertEquals(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, one).toUri(0),
        opened("uninstallAPK", List.of("com.example.one", "system")));
  }

  @Test
  public void installApkOpensTheInstallerOnAContentUri() throws Exception {
    Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(APK_URI, APK_TYPE).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // The expected intent is built the same way, so the URI strings match in data, type and grant
    // flag.
    assertEquals(install.toUri(0), opened("installAPK", "/data/a.apk"));
  }

  @Test
  public void shareApkOpensAChooserWithTheApk() throws Exception {
    assertEquals(0, reply("shareAPK", List.of("/data/a.apk")));
    // The started activity is the chooser, and the share intent travels inside it as EXTRA_INTENT.
    Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(new Intent(Intent.ACTION_SEND).setType(APK_TYPE).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).toUri(0), send.toUri(0));
    // toUri(0) leaves out Parcelable extras, so the stream URI must be compared on its own.
    assertEquals(APK_URI, send.getParcelableExtra(Intent.EXTRA_STREAM));
  }

  @Test
  public void launchAppStartsTheLauncherActivityWhenThereIsOne() throws Exception {
    // The app's own package has MainActivity as its launcher activity.
    assertEquals(0, reply("launchApp", activity.getPackageName()));
    assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    // com.example.one has no launcher activity, so the call still replies 0 but starts nothing.
    assertEquals(0, reply("launchApp", "com.example.one"));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void openMarketLinkOpensTheStorePage() throws Exception {
    Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.one"));
    assertEquals(store.toUri(0), opened("openMarketLink", "com.example.one"));
  }

  @Test
  public void packageChangesReachTheDartSide() {
    List<String> calls = new ArrayList<>();
    // Replaces the Dart side so each call toward Dart is recorded as its channel, method and
    // arguments.
    view.dart = (channel, call) -> calls.add(channel + " " + call.method + " " + call.arguments);
    activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.one")));
    // Broadcasts are delivered on the main looper, so it is idled before checking.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("plugins.fenrotia.site/contact onPackageChanged [" + Intent.ACTION_PACKAGE_ADDED + ", com.example.one]"), calls);
  }
}
