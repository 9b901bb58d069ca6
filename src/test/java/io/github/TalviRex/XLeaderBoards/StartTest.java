/*
 * Starts the plug-in through StandIn and checks that it is enabled, has written its four data
 * files and reports version 1.0.1. It then closes the plug-in and checks that it is disabled and
 * that the later output holds no "Error occurred".
 */
package io.github.TalviRex.XLeaderBoards;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void enablesOnSqliteAndDisablesCleanly() throws Exception {
        StandIn standIn = new StandIn("h2");
        File data = new File(standIn.folder, "XLeaderBoards");
        assertTrue(standIn.plugin.isEnabled());
        for (String file : new String[]{"config.yml", "lang.yml", "rewards.yml", "data.db"}) {
            assertTrue(new File(data, file).exists(), file);
        }
        assertTrue(standIn.run("xleaderboards version").contains("Version: §a1.0.1"));
        standIn.mark();
        standIn.close();
        assertFalse(standIn.plugin.isEnabled());
        // The text from since() is also the failure message, so a failing check shows that output.
        assertFalse(standIn.since().contains("Error occurred"), standIn.since());
    }
}
