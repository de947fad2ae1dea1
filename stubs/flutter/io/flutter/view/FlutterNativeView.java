// Stand-in for the Flutter engine: the native view is the messenger between the Dart side and the
// platform's channels. It routes calls by channel name, with no codec between the sides.
package io.flutter.view;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class FlutterNativeView {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  /** The Dart side: gets each call toward Dart with its channel name. */
  public BiConsumer<String, MethodCall> dart;

  /** Hands a call from the Dart side to the handler set on the channel. */
  public void send(String channel, MethodCall call, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      result.notImplemented();
    } else {
      handler.onMethodCall(call, result);
    }
  }

  public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    handlers.put(channel, handler);
  }
}
