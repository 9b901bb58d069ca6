/*
 * Translates colour codes; loadNMS picks the version-specific subclass by reflection and stores it
 * on the plugin.
 */
package io.github.TalviRex.XLeaderBoards.api;

import java.util.List;

public abstract class ColorUtils {
    public abstract List<String> color(List<String> textToTranslate);

    public abstract String color(String textToTranslate);

    public abstract String translateAlternateColorCodes(char colorChar, String textToTranslate);
}
