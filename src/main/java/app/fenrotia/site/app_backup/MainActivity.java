/*
 * Starts the Flutter screen and, after the base setup, registers the generated plugins and then
 * the app's own package plugin.
 */
package app.fenrotia.site.app_backup;

import android.os.Bundle;

import io.flutter.app.FlutterActivity;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    GeneratedPluginRegistrant.registerWith(this);
    ContactRegistrant.registerWith(this);
  }
}
