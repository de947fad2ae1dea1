// Stand-in for the Flutter engine: an Activity that is the plugin registry, hands every plugin
// itself as registrar, and tells the view destroy listeners when it is destroyed.
package io.flutter.app;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterNativeView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlutterActivity extends Activity implements PluginRegistry, PluginRegistry.Registrar {
  private final FlutterNativeView view = new FlutterNativeView();
  private final Set<String> pluginKeys = new HashSet<>();
  private final List<ViewDestroyListener> destroyListeners = new ArrayList<>();

  public boolean hasPlugin(String key) {
    return pluginKeys.contains(key);
  }

  /**
   * A key that is already registered is accepted again here, unlike Flutter's registry, which
   * throws IllegalStateException for a key in use.
   */
  public Registrar registrarFor(String pluginKey) {
    pluginKeys.add(pluginKey);
    return this;
  }

  public Activity activity() {
    return this;
  }

  public Context context() {
    return getApplicationContext();
  }

  public Context activeContext() {
    return this;
  }

  public FlutterNativeView messenger() {
    return view;
  }

  public void addViewDestroyListener(ViewDestroyListener listener) {
    destroyListeners.add(listener);
  }

  protected void onDestroy() {
    for (ViewDestroyListener listener : destroyListeners) {
      listener.onViewDestroy(view);
    }
    super.onDestroy();
  }
}
