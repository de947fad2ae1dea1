// Stand-in for the Flutter engine: only the members this app calls.
package io.flutter;

public final class Log {
  private Log() {}

  public static void i(String tag, String message) {
    android.util.Log.i(tag, message);
  }
}
