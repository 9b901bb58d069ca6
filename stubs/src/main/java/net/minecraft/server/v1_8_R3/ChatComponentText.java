/*
 * Stand-in for 1.8's internal plain text chat component.
 */
package net.minecraft.server.v1_8_R3;

public class ChatComponentText {

    private final String text;

    public ChatComponentText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
