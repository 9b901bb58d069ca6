package io.github.TalviRex.XLeaderBoards.nms.v1_8_R3;

import io.github.TalviRex.XLeaderBoards.api.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Legacy colours: "&a" becomes "§a". Server lines before 1.16 use this class as it is.
 */
public class ColorUtils_1_8_R3 extends ColorUtils {

    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

    @Override
    public List<String> color(List<String> textToTranslate) {
        List<String> colored = new ArrayList<>();
        for (String text : textToTranslate) {
            colored.add(color(text));
        }
        return colored;
    }

    @Override
    public String color(String textToTranslate) {
        return translateAlternateColorCodes('&', textToTranslate);
    }

    /**
     * colorChar followed by a colour or format code becomes '§' and the lower-case code; any
     * other colorChar stays.
     */
    @Override
    public String translateAlternateColorCodes(char colorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == colorChar && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '§';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
