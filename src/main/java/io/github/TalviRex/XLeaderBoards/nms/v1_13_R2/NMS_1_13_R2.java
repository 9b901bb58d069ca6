package io.github.TalviRex.XLeaderBoards.nms.v1_13_R2;

import io.github.TalviRex.XLeaderBoards.nms.v1_12_R2.NMS_1_12_R2;

/**
 * 1.13 sends chat and builds items as 1.12 does.
 */
public class NMS_1_13_R2 extends NMS_1_12_R2 {
}
