package io.github.TalviRex.XLeaderBoards.utils;

/**
 * Centres a chat line in the client's chat box by putting spaces in front of it. Widths are in
 * pixels of the default font, one pixel of spacing after each letter; colour codes take no room
 * and bold letters are one pixel wider.
 */
public class CenterMessage {

    private static final int CENTER_PX = 154;
    private static final int SPACE_PX = 4;

    public static String getCenteredMessage(String message) {
        if (message == null || message.isEmpty()) return "";
        int messagePx = 0;
        boolean code = false;
        boolean bold = false;
        for (char c : message.toCharArray()) {
            if (c == '§') {
                code = true;
            } else if (code) {
                code = false;
                // l turns bold on; any colour or reset code turns it off.
                if (c == 'l' || c == 'L') {
                    bold = true;
                } else if ("0123456789abcdefrABCDEFR".indexOf(c) >= 0) {
                    bold = false;
                }
            } else {
                messagePx += width(c) + (bold && c != ' ' ? 2 : 1);
            }
        }
        int toCompensate = CENTER_PX - messagePx / 2;
        StringBuilder spaces = new StringBuilder();
        for (int compensated = 0; compensated < toCompensate; compensated += SPACE_PX) {
            spaces.append(' ');
        }
        return spaces + message;
    }

    private static int width(char c) {
        if ("!,.:;|i'".indexOf(c) >= 0) return 1;
        if ("l`".indexOf(c) >= 0) return 2;
        if ("It[] ".indexOf(c) >= 0) return 3;
        if ("\"()*<>fk{}".indexOf(c) >= 0) return 4;
        if ("@~".indexOf(c) >= 0) return 6;
        return 5;
    }
}
