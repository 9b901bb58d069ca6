package io.github.TalviRex.XLeaderBoards.utils;

import com.google.gson.Gson;

import io.github.TalviRex.XLeaderBoards.libs.bson.json.JsonMode;
import io.github.TalviRex.XLeaderBoards.libs.bson.json.JsonWriterSettings;

import lombok.Getter;

public class GsonUtils {

    @Getter
    private static final Gson gson = new Gson();

    /**
     * Relaxed JSON writes numbers as plain JSON numbers ({"a": 5} rather than
     * {"a": {"$numberLong": "5"}}), so Gson can read the documents back.
     */
    @Getter
    private static final JsonWriterSettings writerSettings = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

}
