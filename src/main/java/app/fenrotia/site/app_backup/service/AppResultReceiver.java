/*
 * ResultReceiver that hands each result to a single callback, set after construction, on the main
 * thread.
 */
package app.fenrotia.site.app_backup.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

/**
 * Receives a service's result on the main thread, where replies to Flutter must be sent.
 */
public class AppResultReceiver extends ResultReceiver {

  public interface Callback {
    void onResult(int code, Bundle data);
  }

  private Callback callback;

  public AppResultReceiver() {
    // The main-looper handler makes onReceiveResult run on the main thread whatever thread called
    // send.
    super(new Handler(Looper.getMainLooper()));
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData) {
    // setCallback must have been called before the first result arrives.
    callback.onResult(resultCode, resultData);
  }
}
