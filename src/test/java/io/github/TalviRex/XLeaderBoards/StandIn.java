package io.github.TalviRex.XLeaderBoards;

import de.bwaldvogel.mongo.MongoServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import standin.MongoStandIn;
import standin.StandInServer;

/**
 * Starts the stand-in server in a fresh folder with the plug-in's classes as its plug-in, the way
 * the server loads a jar, on the given storage ("h2", "mysql" or "mongodb"), and keeps what it
 * prints.
 */
final class StandIn implements AutoCloseable {

    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();

    static {
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (OUTPUT) {
                    OUTPUT.write(b);
                }
                console.write(b);
            }
        }, true));
    }

    final File folder;
    final StandInServer server;
    final XLeaderBoard plugin;
    private final MongoServer mongo;
    private int mark;

    StandIn(String databaseType, String version, String... settings) throws Exception {
        folder = Files.createTempDirectory("xleaderboards").toFile();
        File data = new File(folder, "XLeaderBoards");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("target/classes/config.yml"));
        config.set("databases.databaseType", databaseType);
        config.set("databases.mysql.database", "xleaderboards_test");
        // The timed save and board rebuild run once after start and after each reload, then hardly
        // ever; tests save with savePlayers().
        config.set("optimizations.ticks-between-updates", 1000000);
        mongo = databaseType.equals("mongodb") ? MongoStandIn.start("127.0.0.1", 0, "admin", "password") : null;
        if (mongo != null) config.set("databases.mongodb.port", mongo.getLocalAddress().getPort());
        if (databaseType.equals("mysql")) {
            try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "");
                 Statement statement = connection.createStatement()) {
                statement.execute("DROP DATABASE IF EXISTS xleaderboards_test");
                statement.execute("CREATE DATABASE xleaderboards_test");
            }
        }
        for (int i = 0; i < settings.length; i += 2) {
            String value = settings[i + 1];
            config.set(settings[i], value.matches("true|false") ? (Object) Boolean.valueOf(value) : value.matches("\\d+") ? (Object) Integer.valueOf(value) : value);
        }
        config.save(new File(data, "config.yml"));
        // The periods of an install that already runs: no reset or ranking rebuild is due.
        YamlConfiguration tops = new YamlConfiguration();
        for (String key : new String[]{"nextDaily", "nextWeekly", "nextMonthly", "nextDailyTop", "nextWeeklyTop", "nextMonthlyTop", "nextPermanentTop"}) {
            tops.set("topDate." + key, System.currentTimeMillis() + 86400000L);
        }
        tops.save(new File(data, "tops.yml"));
        mark();
        server = new StandInServer(folder, version);
        plugin = (XLeaderBoard) server.loadPlugin(new File("target/classes"));
    }

    StandIn(String databaseType) throws Exception {
        this(databaseType, "1.21.4");
    }

    /**
     * Runs console lines and returns what was printed while they ran.
     */
    String run(String... lines) {
        mark();
        for (String line : lines) server.handle(line);
        return since();
    }

    /**
     * Saves the online players once they are loaded, as the timed update does.
     */
    void savePlayers() throws InterruptedException {
        await("players loaded", () -> Bukkit.getOnlinePlayers().stream()
                .allMatch(p -> plugin.getPlayerManager().getPlayerTopper(p.getUniqueId()) != null));
        plugin.getPlayerManager().forceSaveSync();
    }

    /**
     * Turns rewards on with these places of top kills (YAML under rewards.kills) and reloads.
     */
    void rewards(String... killsPlaces) throws Exception {
        StringBuilder yaml = new StringBuilder("enabled: true\nrewards:\n  kills:\n");
        for (String line : killsPlaces) yaml.append("    ").append(line).append('\n');
        Files.writeString(new File(folder, "XLeaderBoards/rewards.yml").toPath(), yaml.toString());
        run("xleaderboards reload");
        // The timer's first run after the reload.
        Thread.sleep(1000);
    }

    void mark() {
        synchronized (OUTPUT) {
            mark = OUTPUT.size();
        }
    }

    String since() {
        synchronized (OUTPUT) {
            return new String(OUTPUT.toByteArray(), mark, OUTPUT.size() - mark, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    Player player(String name) {
        return Bukkit.getOnlinePlayers().stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
    }

    /**
     * Waits up to 20 seconds for the condition.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /**
     * Waits until what was printed since the mark holds the text.
     */
    String awaitOutput(String text) throws InterruptedException {
        await("output " + text, () -> since().contains(text));
        return since();
    }

    @Override
    public void close() {
        server.stop();
        if (mongo != null) mongo.shutdownNow();
    }
}
