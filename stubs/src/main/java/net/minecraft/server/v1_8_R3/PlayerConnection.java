/*
 * Stand-in for 1.8's internal player connection: a chat packet reaches the player, in chat or,
 * at position 2, above the hotbar.
 */
package net.minecraft.server.v1_8_R3;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;

public class PlayerConnection {

    private final CraftPlayer player;

    public PlayerConnection(CraftPlayer player) {
        this.player = player;
    }

    public void sendPacket(PacketPlayOutChat packet) {
        player.print(packet.getPosition() == 2, packet.getComponent().getText());
    }
}
