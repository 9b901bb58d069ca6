/*
 * Keeps the 1.16 hex and '&' colour translation unchanged here.
 */
package io.github.TalviRex.XLeaderBoards.nms.v1_21_R7;

import io.github.TalviRex.XLeaderBoards.nms.v1_16_R5.ColorUtils_1_16_R5;

public class ColorUtils_1_21_R7 extends ColorUtils_1_16_R5 {
}
