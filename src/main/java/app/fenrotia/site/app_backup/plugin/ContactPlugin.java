/*
 * Bridges a Flutter method channel to Android package work: counting installed apps, reading app
 * and APK details and icons, and installing, uninstalling, sharing, launching or opening store
 * pages for packages. Each instance comes from register; it attaches itself as the channel's
 * handler, subscribes to package added, removed and replaced broadcasts, and listens for the
 * Flutter view's destruction so it can drop that subscription. Query calls hand AppInfoService a
 * fresh AppResultReceiver whose callback answers Dart later, while action calls run at once and
 * answer 0 at the end of the switch. Malformed arguments are refused with an "Invalid parameters"
 * error before any work starts.
 */
package app.fenrotia.site.app_backup.plugin;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import app.fenrotia.site.app_backup.values.ListValue;
import app.fenrotia.site.app_backup.values.NumberValue;
import app.fenrotia.site.app_backup.service.AppInfo;
import app.fenrotia.site.app_backup.service.AppInfoService;
import app.fenrotia.site.app_backup.service.AppResultReceiver;
import app.fenrotia.site.app_backup.service.PackageHelper;
import app.fenrotia.site.app_backup.service.SettingsLauncher;

import io.flutter.Log;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterNativeView;

public class ContactPlugin implements MethodChannel.MethodCallHandler, PluginRegistry.ViewDestroyListener {

    /**
     * Supplies the messenger, contexts and activity for every call and is kept for the plugin's
     * whole life.
     */
    private final PluginRegistry.Registrar registrar;

    /**
     * Package-change subscription; nulled once unregistered so onViewDestroy unregisters it at
     * most once.
     */
    private BroadcastReceiver receiver;

    /**
     * Private so instances come only from register; the channel handler and view-destroy listener
     * references keep the object reachable.
     */
    private ContactPlugin(PluginRegistry.Registrar registrar) {
        // Uses the same name that ContactRegistrant registers under.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "plugins.fenrotia.site/contact");
        channel.setMethodCallHandler(this);
        this.registrar = registrar;
        // The receiver gets this plugin and the same channel that serves method calls.
        receiver = new PackageChangeReceiver(this, channel);

        this.registrar.addViewDestroyListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI as their data, and a filter without a matching
        // data scheme would not receive them.
        intentFilter.addDataScheme("package");
        // Registered on the activity, which therefore must exist at construction; onViewDestroy
        // reverses this.
        this.registrar.activity().registerReceiver(receiver, intentFilter);
    }

    /**
     * Plugin registration.
     */
    public static void register(PluginRegistry.Registrar registrar) {
        new ContactPlugin(registrar);
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Cases that return either wait for a service callback or have already sent an error;
        // cases that break fall through to the success(0) at the end.
        switch (call.method) {
            case "getAppNum": {
                Log.i("AI", "Start get app num.");
                AppResultReceiver receiver = new AppResultReceiver();
                // The callback may fire after onMethodCall has returned, so result is captured and
                // each branch answers it exactly once.
                receiver.setCallback((code, resultData) -> {
                    Log.i("AI", "get app num is returning...");
                    if (code == 0) {
                        // A zero code means success, and the count sits under the data key.
                        result.success(resultData.getInt("data"));
                    } else {
                        // With an empty error code and message, the failing code travels in the
                        // details for the Dart side.
                        result.error("", "", code);
                    }
                });
                AppInfoService.getAppCount(registrar.context(), receiver);
                return;
            }
            case "getAppInfo": {
                // The argument is a numeric position, passed on as an int only after the integral
                // check.
                NumberValue value = new NumberValue(call.arguments);
                if (!value.isIntegral()) {
                    result.error("Invalid parameters", "", null);
                    return;
                }
                AppResultReceiver receiver = new AppResultReceiver();
                receiver.setCallback((code, resultData) -> {
                    if (code != 0) {
                        result.error("Error", "Null appinfo object", 0);
                        return;
                    }
                    // The AppInfo arrives as a parcelable and is sent as a list, a form the
                    // channel codec can carry.
                    AppInfo info = resultData.getParcelable("data");
                    if (info != null) {
                        result.success(info.toList());
                    } else {
                        result.error("Error", "Null AppInfo object", 0);
                    }
                });
                AppInfoService.getAppInfoAt(registrar.context(), value.intValue(), receiver);
                return;
            }
            case "getAppInfoByName": {
                Object obj = call.arguments;
                if (!(obj instanceof String)) {
                    result.error("Invalid parameters", "", null);
                    return;
                }
                String packageName = (String) obj;
                AppResultReceiver receiver = new AppResultReceiver();
                receiver.setCallback((code, resultData) -> {
                    if (code != 0) {
                        result.error("Error", "Null appinfo object", 0);
                        return;
                    }
                    AppInfo info = resultData.getParcelable("data");
                    if (info != null) {
                        result.success(info.toList());
                    } else {
                        result.error("Error", "Null appinfo object", 0);
                    }
                });
                AppInfoService.getAppInfoByPackage(registrar.context(), packageName, receiver);
                return;
            }
            case "getAppIcon": {
                ListValue value = new ListValue(call.arguments);
                // Expects exactly two items, the package name and then the path to save the icon
                // to; any other size is refused.
                if (!value.isList() || value.getSize() != 2) {
                    result.error("Invalid parameters", "", null);
                    return;
                }
                final String packageName = value.getItem(0);
                final String savePath = value.getItem(1);
                // A null item in either slot is refused before the service starts.
                if (packageName == null || savePath == null) {
                    result.error("Invalid parameters", "", null);
                    return;
                }
                AppResultReceiver receiver = new AppResultReceiver();
                // Answers 0 whatever code comes back, so Dart learns only that the caching call
                // finished.
                receiver.setCallback((code, data) -> {
                    result.success(0);
                });
                AppInfoService.cacheAppIcon(registrar.context(), packageName, savePath, receiver);
                return;
            }
            case "openSysSetting": {
                Object obj = call.arguments;
                if (!(obj instanceof String)) {
                    result.error("Invalid parameters", "", null);
                    return;
                }
                String action = (String) obj;
                // Falls back to the registrar's active context when no activity is attached.
                SettingsLauncher.open(registrar.activity() == null ? registrar.activeContext() : registrar.activity(), action);
                break;
            }
            case "uninstallAPK": {
                ListValue value = new ListValue(call.arguments);
                if (!value.isList() || value.getSize() != 2) {
                    result.error("Invalid parameters", "", null);
                    return;
                }
                String packageName = value.getItem(0);
                String type = value.getItem(1);
                // The second item, type, is passed through unchanged to PackageHelper.
                PackageHelper.uninstallApp(registrar.activity(), packageName, type);
                break;
            }
            case "installAPK": {
                Object obj = call.arguments;
                if (!(obj instanceof String)) {
                    result.error("Invalid parameters", "", null);
                    return;
                }
                String filePath = (String) obj;
                PackageHelper.installApk(registrar.activity(), filePath);
                break;
            }
            case "shareAPK": {

                ListValue value = new ListValue(call.arguments);
                // Takes a one-item list rather than a bare string, unlike installAPK.
                if (!value.isList() || value.getSize() != 1) {
                    result.error("Invalid parameters", "", null);
                    return;
                }
                String filePath = value.getItem(0);
                PackageHelper.shareApk(registrar.activity(), filePath);
                break;
            }
            case "launchApp": {
                Object obj = call.arguments;
                if (!(obj instanceof String)) {
                    result.error("Invalid parameters", "", null);
                    return;
                }
                String packageName = (String) obj;
                PackageHelper.launchApp(registrar.activity(), packageName);
                break;
            }
            case "openMarketLink": {
                Object obj = call.arguments;
                if (!(obj instanceof String)) {
                    result.error("Invalid parameters", "", null);
                    return;
                }
                String packageName = (String) obj;
                PackageHelper.openStore(registrar.activity(), packageName);
                break;
            }
            case "getApkLabel": {
                Object obj = call.arguments;
                if (!(obj instanceof String)) {
                    result.error("Invalid parameters", "", null);
                    return;
                }
                String filePath = (String) obj;
                AppResultReceiver receiver = new AppResultReceiver();
                receiver.setCallback((code, resultData) -> {
                    if (code == 0) {
                        // On success the reply is the string stored under the label key.
                        result.success(resultData.getString("label"));
                    } else {
                        result.error("1", "GetAPKLabel failed!", null);
                    }
                });
                AppInfoService.getApkLabel(registrar.context(), filePath, receiver);
                return;
            }
            case "getApkIcon": {
                Object obj = call.arguments;
                if (!(obj instanceof String)) {
                    result.error("Invalid parameters", "", null);
                    return;
                }
                final String filePath = (String) obj;
                AppResultReceiver receiver = new AppResultReceiver();
                receiver.setCallback((code, resultData) -> {
                    // Replies with the raw result code rather than an error, so any code, failing
                    // ones included, arrives as a success value.
                    result.success(code);
                });
                AppInfoService.cacheApkIcon(registrar.context(), filePath, receiver);
                return;
            }

            default: {
                // Unknown method names get the standard not-implemented reply.
                result.notImplemented();
                return;
            }
        }

        // Reached only through break: the action cases hand off their work and report 0 at once,
        // without knowing whether it succeeded.
        result.success(0);
    }

    @Override
    public boolean onViewDestroy(FlutterNativeView view) {
        // Guards against a second destroy event unregistering an already removed receiver, which
        // Android rejects with an exception.
        if (receiver != null) {
            registrar.activity().unregisterReceiver(receiver);
            receiver = null;
        }
        // Returning false lets the native view be destroyed instead of keeping it for this plugin.
        return false;
    }
}
