package io.github.TalviRex.XLeaderBoards.tops;

import io.github.TalviRex.XLeaderBoards.rewards.Execution;

import java.util.HashMap;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * One top of config.yml: name is its key under tops, topName its display name. executions holds
 * the rewards of each top place, filled by RewardManager.
 */
@Getter
@RequiredArgsConstructor
public class TopData {

    private final String name;
    private final String placeholder;
    private final String topName;
    private final HashMap<Integer, List<Execution>> executions = new HashMap<>();

}
