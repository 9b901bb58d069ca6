package io.github.TalviRex.XLeaderBoards.placeholders;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A key such as "<player>" and the value put in its place.
 */
@Getter
@AllArgsConstructor
public class Placeholder {

    private final String key;
    private final String value;

}
