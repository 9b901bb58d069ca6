/*
 * Stand-in for 1.8's internal chat packet: a component and its position (0 chat, 2 action bar).
 */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutChat {

    private final ChatComponentText component;
    private final byte position;

    public PacketPlayOutChat(ChatComponentText component, byte position) {
        this.component = component;
        this.position = position;
    }

    public ChatComponentText getComponent() {
        return component;
    }

    public byte getPosition() {
        return position;
    }
}
