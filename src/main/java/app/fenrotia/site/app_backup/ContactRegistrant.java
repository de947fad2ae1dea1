/*
 * Registers the package plugin at most once per plugin registry, using this class's canonical name
 * as the marker that registration already happened.
 */
package app.fenrotia.site.app_backup;

import app.fenrotia.site.app_backup.plugin.ContactPlugin;

import io.flutter.plugin.common.PluginRegistry;

abstract class ContactRegistrant {
  private static boolean isRegistered(PluginRegistry registry){
    String canonicalName = ContactRegistrant.class.getCanonicalName();
    if (registry.hasPlugin(canonicalName)) {
      return true;
    }
    // Claiming the marker name here makes any later check on the same registry return true.
    registry.registrarFor(canonicalName);
    return false;
  }

  static void registerWith(PluginRegistry registry) {
    if (isRegistered(registry)) {
      return;
    }
    ContactPlugin.register(registry.registrarFor("plugins.fenrotia.site/contact"));
  }
}
