/*
 * Lists the four settings tabs: colors, controls, animations, presets.
 */
package app.ui;

public enum SettingsTab {
    COLORS,
    CONTROLS,
    ANIMATIONS,
    PRESETS
}
