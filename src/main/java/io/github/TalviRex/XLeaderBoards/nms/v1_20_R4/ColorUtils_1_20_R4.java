/*
 * Keeps the 1.16 hex and '&' colour translation unchanged here.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_20_R4;

import io.github.TalviRex.XLeaderBoards.nms.v1_16_R5.ColorUtils_1_16_R5;

public class ColorUtils_1_20_R4 extends ColorUtils_1_16_R5 {
}
