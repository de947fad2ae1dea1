// Stand-in for the Flutter engine: a named channel between the platform and the Dart side.
package io.flutter.plugin.common;

import io.flutter.view.FlutterNativeView;

public final class MethodChannel {
  private final FlutterNativeView messenger;
  private final String name;

  public MethodChannel(FlutterNativeView messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setMethodCallHandler(name, handler);
  }

  /**
   * Arguments pass without encoding, unlike Flutter, whose standard codec rejects values it cannot
   * encode.
   */
  public void invokeMethod(String method, Object arguments) {
    if (messenger.dart != null) {
      messenger.dart.accept(name, new MethodCall(method, arguments));
    }
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }
}
