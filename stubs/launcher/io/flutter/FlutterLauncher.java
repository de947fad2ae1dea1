// Stand-in for the Flutter host and the Dart side: starts MainActivity under Robolectric and plays
// the Dart side's calls on the contact channel (see the README).
package io.flutter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import app.fenrotia.site.app_backup.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterNativeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlutterLauncher {

  /** One reply as the Dart side sees it. */
  public static final class Reply implements MethodChannel.Result {
    public String kind;
    public Object value;
    public String code;

    public void success(Object result) {
      kind = "success " + result;
      value = result;
    }

    public void error(String errorCode, String errorMessage, Object errorDetails) {
      kind = "error " + errorCode + ", " + errorMessage + ", " + errorDetails;
      code = errorCode;
    }

    public void notImplemented() {
      kind = "notImplemented";
    }
  }

  /** Sends a call from the Dart side and runs the main looper until the reply comes, 10 s at most. */
  public static Reply call(FlutterNativeView view, String method, Object arguments) throws InterruptedException {
    Reply reply = new Reply();
    // In this stub the view takes a MethodCall and a MethodChannel.Result directly, unlike
    // Flutter's FlutterNativeView, whose send takes the channel name, an encoded ByteBuffer and a
    // BinaryReply.
    view.send("plugins.fenrotia.site/contact", new MethodCall(method, arguments), reply);
    for (int i = 0; reply.kind == null && i < 1000; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return reply;
  }

  @Test
  public void run() throws Exception {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    FlutterNativeView view = activity.messenger();
    // Flutter's FlutterNativeView has no public dart field; in this stub it is the hook that
    // receives calls going toward Dart, and here it only prints them.
    view.dart = (channel, call) -> System.out.println("  toward Dart on " + channel + ": " + call.method + " " + call.arguments);
    for (String step : System.getProperty("calls", "").split(";")) {
      String[] parts = step.trim().split(" ", 2);
      if (parts[0].isEmpty()) {
        continue;
      }
      System.out.println("> " + step.trim());
      if (parts[0].equals("install")) {
        // Plays the device's package installer, which tells the apps as Android does.
        PackageInfo info = activity.getPackageManager().getPackageArchiveInfo(parts[1], 0);
        info.applicationInfo.sourceDir = parts[1];
        shadowOf(activity.getPackageManager()).installPackage(info);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
        shadowOf(Looper.getMainLooper()).idle();
      } else {
        Object arguments = parts.length < 2 ? null : plain(new JSONTokener(parts[1]).nextValue());
        System.out.println("  " + call(view, parts[0], arguments).kind);
      }
      for (Intent screen; (screen = shadowOf(activity).getNextStartedActivity()) != null; ) {
        System.out.println("  screen: " + describe(screen));
      }
    }
    controller.destroy();
    System.out.println("destroyed " + activity);
  }

  // A JSON array becomes a List, as the Dart side's codec gives it.
  private static Object plain(Object json) throws Exception {
    List<Object> list = new ArrayList<>();
    for (int i = 0; json instanceof JSONArray && i < ((JSONArray) json).length(); i++) {
      list.add(plain(((JSONArray) json).get(i)));
    }
    return json instanceof JSONArray ? list : json;
  }

  private static String describe(Intent intent) {
    Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
    return intent.getAction() + " data=" + intent.getData() + " type=" + intent.getType() + " component="
        + intent.getComponent() + " stream=" + intent.getParcelableExtra(Intent.EXTRA_STREAM)
        + (chosen == null ? "" : " [" + describe(chosen) + "]");
  }
}
