/*
 * Broadcast receiver that forwards each package intent it gets to the Dart side over the given
 * channel, as a two-item list of the intent action and the package name.
 */
package app.fenrotia.site.app_backup.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;

/**
 * Passes each package added, removed or replaced to the Dart side as onPackageChanged.
 */
class PackageChangeReceiver extends BroadcastReceiver {

  private final MethodChannel channel;

  PackageChangeReceiver(ContactPlugin plugin, MethodChannel channel) {
    this.channel = channel;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The intent must carry a data URI; for package:com.example.one the scheme-specific part is
    // com.example.one.
    channel.invokeMethod("onPackageChanged", Arrays.asList(intent.getAction(), intent.getData().getSchemeSpecificPart()));
  }
}
