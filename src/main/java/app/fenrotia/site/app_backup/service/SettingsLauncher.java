/*
 * Opens the screen for any intent action. It adds FLAG_ACTIVITY_NEW_TASK when the context is not
 * an Activity, because Android requires that flag when starting from such a context.
 */
package app.fenrotia.site.app_backup.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class SettingsLauncher {

  public static void open(Context context, String action) {
    Intent intent = new Intent(action);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }
}
