package io.github.TalviRex.XLeaderBoards.enums;

/**
 * How a reward message reaches players; see ExecuteMessage.
 */
public enum MessageType {
    NORMAL,
    CENTERED,
    MINI_MESSAGE,
    ACTION,
    ACTION_MINI_MESSAGE,
    BROADCAST,
    BROADCAST_MINI_MESSAGE
}
