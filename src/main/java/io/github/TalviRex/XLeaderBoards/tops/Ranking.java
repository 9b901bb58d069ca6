/*
 * Read-only holder of four strings describing one ranking: a sort key, a keyword, a period and a
 * top key.
 */
package io.github.TalviRex.XLeaderBoards.tops;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class Ranking {

    private String sortKey;

    private String keyword;

    private String timeType;

    private String topKey;

}
