/*
 * registerWith leaves any registry it is given untouched, and never dereferences it.
 */
package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Registers the app's pub plugins. The app uses none, so there is nothing to register.
 */
public final class GeneratedPluginRegistrant {
  public static void registerWith(PluginRegistry registry) {
  }
}
