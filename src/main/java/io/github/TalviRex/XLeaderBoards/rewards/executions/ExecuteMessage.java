/*
 * Reward action that sends a stored message to one player or to everyone online, in the style
 * chosen by its MessageType. The reward's own placeholders are filled first, then
 * PlaceholderAPI's. The coloured text feeds the plain, centred, action-bar and broadcast styles.
 * The uncoloured text goes to the MiniMessage senders on the NMS layer.
 */
package io.github.TalviRex.XLeaderBoards.rewards.executions;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.api.nms.NMS;
import io.github.TalviRex.XLeaderBoards.enums.MessageType;
import io.github.TalviRex.XLeaderBoards.placeholders.Placeholder;
import io.github.TalviRex.XLeaderBoards.rewards.Execution;
import io.github.TalviRex.XLeaderBoards.utils.CenterMessage;
import io.github.TalviRex.XLeaderBoards.utils.LeaderUtils;

import lombok.AllArgsConstructor;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@AllArgsConstructor
public class ExecuteMessage extends Execution {

    private final MessageType messageType;
    private final String message;

    @Override
    public void execute(Player player, Placeholder... placeholders) {
        NMS nms = XLeaderBoard.getInstance().getNms();
        String replacedPlaceholders =
                PlaceholderAPI.setPlaceholders(player, LeaderUtils.replacePlaceholders(message, placeholders));
        // msg is only the coloured copy; the MiniMessage branches below use replacedPlaceholders
        // instead.
        String msg = XLeaderBoard.getInstance().getColorUtils().color(replacedPlaceholders);
        if (messageType.equals(MessageType.NORMAL)) {
            player.sendMessage(msg);
        } else if (messageType.equals(MessageType.CENTERED)) {
            // Centring runs on the already coloured text.
            player.sendMessage(CenterMessage.getCenteredMessage(msg));
        } else if (messageType.equals(MessageType.MINI_MESSAGE)) {
            nms.sendMiniMessage(player, replacedPlaceholders);
        } else if (messageType.equals(MessageType.ACTION)) {
            nms.sendActionBar(player, msg);
        } else if (messageType.equals(MessageType.ACTION_MINI_MESSAGE)) {
            nms.sendActionBarMiniMessage(player, replacedPlaceholders);
        } else if (messageType.equals(MessageType.BROADCAST)) {
            // msg already holds colour codes, which a MiniMessage parser refuses, so it is sent as
            // it is.
            for (Player online : Bukkit.getOnlinePlayers()) {
                online.sendMessage(msg);
            }
        } else if (messageType.equals(MessageType.BROADCAST_MINI_MESSAGE)) {
            // Unlike BROADCAST, this sends through the NMS layer with the uncoloured text.
            nms.sendBroadcast(replacedPlaceholders);
        }
    }

}
