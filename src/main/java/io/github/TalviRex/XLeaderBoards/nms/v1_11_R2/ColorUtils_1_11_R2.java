/*
 * Keeps the 1.8 '&'-code colour translation unchanged for this line.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_11_R2;

import io.github.TalviRex.XLeaderBoards.nms.v1_8_R3.ColorUtils_1_8_R3;

public class ColorUtils_1_11_R2 extends ColorUtils_1_8_R3 {
}
