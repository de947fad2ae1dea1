// Stand-in for the Flutter engine: the registry that plugins register with.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

import io.flutter.view.FlutterNativeView;

public interface PluginRegistry {
  boolean hasPlugin(String key);

  Registrar registrarFor(String pluginKey);

  interface Registrar {
    Activity activity();

    Context context();

    Context activeContext();

    /**
     * Returns FlutterNativeView in this stub, unlike Flutter's Registrar, which declares a
     * BinaryMessenger.
     */
    FlutterNativeView messenger();

    void addViewDestroyListener(ViewDestroyListener listener);
  }

  interface ViewDestroyListener {
    boolean onViewDestroy(FlutterNativeView view);
  }
}
