/*
 * Main plugin class that builds the shared worker pool and all managers at construction, then on
 * enable loads the version-specific helpers, the language file, config, database, tops, rewards
 * and custom tops in that order before it registers the listener, placeholders and commands. Other
 * classes reach it through the static instance set in the constructor, so getInstance only returns
 * this object once the server has constructed the plugin. reload rereads files and reloads
 * managers in place. onDisable shuts down custom tops before it closes the database.
 */
package io.github.TalviRex.XLeaderBoards;

import com.cjcrafter.foliascheduler.util.MinecraftVersions;
import com.cjcrafter.foliascheduler.util.ServerVersions;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import io.github.TalviRex.XLeaderBoards.api.ColorUtils;
import io.github.TalviRex.XLeaderBoards.api.nms.NMS;
import io.github.TalviRex.XLeaderBoards.bstats.MetricsLite;
import io.github.TalviRex.XLeaderBoards.commands.CustomTopCMD;
import io.github.TalviRex.XLeaderBoards.commands.XLeaderboardCMD;
import io.github.TalviRex.XLeaderBoards.database.LeaderDatabase;
import io.github.TalviRex.XLeaderBoards.enums.MinecraftVersion;
import io.github.TalviRex.XLeaderBoards.hooks.StellarTaskHook;
import io.github.TalviRex.XLeaderBoards.hooks.tasks.BukkitTaskHook;
import io.github.TalviRex.XLeaderBoards.hooks.tasks.FoliaTaskHook;
import io.github.TalviRex.XLeaderBoards.listeners.TopListener;
import io.github.TalviRex.XLeaderBoards.managers.ConfigManager;
import io.github.TalviRex.XLeaderBoards.managers.CustomTopManager;
import io.github.TalviRex.XLeaderBoards.managers.PlayerManager;
import io.github.TalviRex.XLeaderBoards.managers.RewardManager;
import io.github.TalviRex.XLeaderBoards.managers.TopManager;
import io.github.TalviRex.XLeaderBoards.placeholders.TopPlaceholders;
import io.github.TalviRex.XLeaderBoards.settings.InsiderConfig;
import io.github.TalviRex.XLeaderBoards.utils.UpdateChecker;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.SneakyThrows;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

@Getter
public class XLeaderBoard extends JavaPlugin {

    /**
     * Set in the constructor rather than in onEnable, so objects built later in the constructor
     * can already read it.
     */
    @Getter
    private static XLeaderBoard instance;
    /**
     * Guava listening wrapper over the pool built in the constructor, so submitted work returns
     * ListenableFutures.
     */
    private final ListeningExecutorService executor;
    private final TopManager topManager;
    private final ConfigManager configManager;
    private final TopListener topListener;
    private final PlayerManager playerManager;
    private final RewardManager rewardManager;
    private final CustomTopManager customTopManager;
    private final LeaderDatabase leaderDatabase;

    /**
     * Stays null until onEnable runs, and the command arguments read their messages from it.
     */
    private InsiderConfig lang;
    /**
     * nms and colorUtils are created by reflection in loadNMS and stay null when the server
     * version is not recognised.
     */
    private NMS nms;
    private ColorUtils colorUtils;
    private MetricsLite metrics;
    private UpdateChecker updateChecker;
    /**
     * version is the raw string read from the server, localVersion is the matched enum constant,
     * and nmsVersion is the suffix used to build the implementation class names.
     */
    private String version;
    private MinecraftVersion localVersion;
    private String nmsVersion;

    public XLeaderBoard() {
        instance = this;

        // Two fixed threads with at most 1024 waiting tasks. With the default AbortPolicy, a task
        // submitted while the queue is full throws RejectedExecutionException. An idle thread ends
        // after a minute and a new one starts with the next task, so a disabled or reloaded plugin
        // leaves no threads behind and an enabled one still runs its tasks.
        ThreadPoolExecutor executorPool = new ThreadPoolExecutor(2, 2,
                60L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(1024));
        executorPool.allowCoreThreadTimeOut(true);
        this.executor = MoreExecutors.listeningDecorator(executorPool);

        // The managers are only constructed here; their load calls happen in onEnable.
        topManager = new TopManager();
        configManager = new ConfigManager();
        leaderDatabase = new LeaderDatabase();
        topListener = new TopListener();
        playerManager = new PlayerManager();
        rewardManager = new RewardManager();
        customTopManager = new CustomTopManager();
    }

    @Override
    public void onEnable() {
        // copyDefaults with saveConfig writes any keys missing from config.yml from the bundled
        // defaults before anything reads the config.
        getConfig().options().copyDefaults(true);
        saveConfig();
        loadNMS();
        // An unknown server version has disabled the plugin in loadNMS.
        if (!isEnabled()) return;
        lang = new InsiderConfig(this, "lang", true, false);
        // The managers load in this order after the database connection opens; reload repeats the
        // same manager sequence without reconnecting.
        configManager.load();
        leaderDatabase.connect();
        topManager.load();
        rewardManager.load();
        customTopManager.load();

        getServer().getPluginManager().registerEvents(topListener, this);
        // Placeholders are registered only if PlaceholderAPI is already enabled at this point.
        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new TopPlaceholders().register();
        }

        // getCommand returns null for a command not declared in the plugin descriptor, so both
        // names must be listed there.
        getCommand("xleaderboards").setExecutor(new XLeaderboardCMD());
        getCommand("customtop").setExecutor(new CustomTopCMD());

        // If metrics fail to start, the failure is logged and enabling carries on.
        try {
            metrics = new MetricsLite(this, 23638);
        } catch (Exception e) {
            getLogger().info("Failed to load bStats.");
        }
        // With update checks off, the checker is never created and updateChecker stays null.
        if (!configManager.isCheckUpdates()) return;
        updateChecker = new UpdateChecker();
    }

    /**
     * Rereads lang and config.yml and reloads the managers, custom tops included. The database
     * connection, NMS, listener and command executor are not recreated.
     */
    public void reload() {
        lang.reload();
        // reloadConfig replaces the cached config.yml before the managers load again.
        reloadConfig();
        configManager.load();
        topManager.load();
        rewardManager.load();
        customTopManager.load();
    }

    @Override
    public void onDisable() {
        // Keep this order: custom tops shut down while the database connection is still open.
        customTopManager.shutdown();
        leaderDatabase.close();
    }

    /**
     * Returns the Folia hook only when the server is at least the Wild Update and is running
     * Folia; every other server gets the Bukkit hook. Each call wraps the runnable in a new hook.
     */
    public StellarTaskHook getStellarTaskHook(Runnable runnable) {
        if (MinecraftVersions.WILD_UPDATE.isAtLeast() && ServerVersions.isFolia()) {
            return new FoliaTaskHook(runnable);
        }
        return new BukkitTaskHook(runnable);
    }

    @SneakyThrows
    public void loadNMS() {
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        // "org.bukkit.craftbukkit.v1_20_R3" gives "v1_20_R3". A package suffix not starting with
        // "v" falls back to getBukkitVersion().
        this.version = packageName.substring(packageName.lastIndexOf('.') + 1);
        if (!this.version.startsWith("v")) {
            this.version = Bukkit.getServer().getBukkitVersion();
        }

        // A null from MinecraftVersion.get disables the plugin, and the early return leaves nms
        // and colorUtils null.
        this.localVersion = MinecraftVersion.get(this.version);
        if (this.localVersion == null) {
            Bukkit.getLogger().warning("[XLeaderBoards] No found Minecraft version " + this.version + ". If you want to support this version, contact ExampleDev.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        // Six versions map to a fixed revision suffix. Any other constant uses its own name minus
        // the first character, so a constant named v1_20_R3 gives 1_20_R3.
        if (this.localVersion.equals(MinecraftVersion.v1_8)) {
            this.nmsVersion = "1_8_R3";
        } else if (this.localVersion.equals(MinecraftVersion.v1_9)) {
            this.nmsVersion = "1_9_R4";
        } else if (this.localVersion.equals(MinecraftVersion.v1_12)) {
            this.nmsVersion = "1_12_R2";
        } else if (this.localVersion.equals(MinecraftVersion.v1_13)) {
            this.nmsVersion = "1_13_R2";
        } else if (this.localVersion.equals(MinecraftVersion.v1_16)) {
            this.nmsVersion = "1_16_R5";
        } else if (this.localVersion.equals(MinecraftVersion.v1_17)) {
            this.nmsVersion = "1_17_R1";
        } else {
            this.nmsVersion = this.localVersion.name().substring(1);
        }

        // The suffix appears twice in each class name. For 1_8_R3 this loads
        // nms.v1_8_R3.NMS_1_8_R3 and nms.v1_8_R3.ColorUtils_1_8_R3, and each needs a public
        // no-argument constructor.
        this.nms = Class.forName("io.github.TalviRex.XLeaderBoards.nms.v" + this.nmsVersion + ".NMS_" + this.nmsVersion).asSubclass(NMS.class).getConstructor().newInstance();
        this.colorUtils = Class.forName("io.github.TalviRex.XLeaderBoards.nms.v" + this.nmsVersion + ".ColorUtils_" + this.nmsVersion).asSubclass(ColorUtils.class).getConstructor().newInstance();
    }

    /**
     * Sends nothing unless debug is on. Otherwise it prints each message to the console with a
     * green prefix and turns every & into a section sign, so &c becomes a colour code.
     */
    public void sendDebugMessage(String... messages) {
        if (!getConfigManager().isDebug()) return;
        for (String message : messages) {
            getServer().getConsoleSender().sendMessage("§a[XLeaderBoards] §f" + message.replaceAll("&", "§"));
        }
    }
}
