/*
 * Runs a hex-colour pass on the text before the legacy '&' translation inherited from the 1.8
 * class.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_16_R5;

import io.github.TalviRex.XLeaderBoards.nms.v1_8_R3.ColorUtils_1_8_R3;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * From 1.16 on, "&#RRGGBB" hex colours too: "&#55FF55" becomes "§x§5§5§f§f§5§5". Later server
 * lines use this class as it is.
 */
public class ColorUtils_1_16_R5 extends ColorUtils_1_8_R3 {

    private static final Pattern HEX = Pattern.compile("&#([0-9A-Fa-f]{6})");

    @Override
    public String color(String textToTranslate) {
        Matcher matcher = HEX.matcher(textToTranslate);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            StringBuilder hex = new StringBuilder("§x");
            // Each of the six hex digits is lower-cased and gets its own '§' in front.
            for (char c : matcher.group(1).toLowerCase().toCharArray()) {
                hex.append('§').append(c);
            }
            // appendReplacement gives '$' and '\' special meaning, but the built text holds only
            // '§', 'x' and hex digits.
            matcher.appendReplacement(result, hex.toString());
        }
        matcher.appendTail(result);
        // The order matters: hex codes are expanded first and are already in '§' form, so the '&'
        // pass leaves them alone.
        return super.color(result.toString());
    }
}
