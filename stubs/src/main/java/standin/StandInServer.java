/*
 * Stand-in for the Minecraft server that hosts the plug-in (the host's part, not a game server).
 * It loads the plug-in jars of plugins/ as a server does (plugin.yml, main class, commands,
 * enable), runs a main thread and async tasks on a 20-ticks-a-second clock, dispatches commands
 * on the main thread alone, and reads console lines:
 *   join NAME | quit NAME | op NAME | set NAME PLACEHOLDER VALUE | papi NAME TEXT | tab LINE |
 *   as NAME LINE | stop | any other line: a command (a leading / optional), the plug-ins' or say.
 * The Minecraft version it reports is the system property minecraft.version (default 1.21.4).
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, PluginManager, BukkitScheduler, ConsoleCommandSender {

    /**
     * Used only to turn timer delays and periods into milliseconds. The main thread has no tick
     * loop and runs work as soon as it is submitted.
     */
    private static final long TICK_MILLIS = 50;
    private static final String MAIN_THREAD = "Server thread";

    private final Logger logger = Logger.getLogger("Minecraft");
    private final String minecraftVersion;
    private final File pluginsFolder;
    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, MAIN_THREAD));
    private final ScheduledExecutorService asyncPool = Executors.newScheduledThreadPool(4, r -> {
        Thread thread = new Thread(r, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final List<Object[]> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, CraftPlayer> players = new ConcurrentHashMap<>();
    private final List<CraftPlayer> online = new CopyOnWriteArrayList<>();

    public StandInServer(File pluginsFolder, String minecraftVersion) {
        this.pluginsFolder = pluginsFolder;
        this.minecraftVersion = minecraftVersion;
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) root.removeHandler(handler);
        root.addHandler(new StreamHandler(System.out, new Formatter() {
            @Override
            public String format(LogRecord record) {
                StringBuilder line = new StringBuilder("[" + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
                        + " " + record.getLevel() + "]: " + formatMessage(record) + System.lineSeparator());
                if (record.getThrown() != null) {
                    line.append(record.getThrown()).append(System.lineSeparator());
                    for (StackTraceElement element : record.getThrown().getStackTrace()) {
                        line.append("\tat ").append(element).append(System.lineSeparator());
                    }
                }
                return line.toString();
            }
        }) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        });
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"), System.getProperty("minecraft.version", "1.21.4"));
        server.loadPlugins();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            if (line.trim().equalsIgnoreCase("stop")) break;
            server.handle(line);
        }
        server.stop();
        System.exit(0);
    }

    public void loadPlugins() {
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        // Plug-ins load in file-name order, and each is enabled as soon as it loads. No onLoad is
        // called, and depend, softdepend and loadbefore in plugin.yml are not read, all of which a
        // Bukkit server does.
        Arrays.sort(jars);
        for (File jar : jars) loadPlugin(jar);
    }

    /**
     * Loads a plug-in from its jar (or its classes folder) and enables it.
     */
    public JavaPlugin loadPlugin(File source) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[]{source.toURI().toURL()}, getClass().getClassLoader());
            YamlConfiguration yml;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                yml = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            PluginDescriptionFile description = new PluginDescriptionFile(yml.getString("name"), yml.getString("version"), yml.getString("main"));
            if (yml.isConfigurationSection("commands")) {
                for (String name : yml.getConfigurationSection("commands").getKeys(false)) {
                    String path = "commands." + name;
                    PluginCommand command = new PluginCommand(name, yml.getString(path + ".usage"), yml.getString(path + ".permission"));
                    // A name or alias that is already taken is overwritten silently here, and no
                    // plugin:command fallback name is added as Bukkit adds one.
                    commands.put(name.toLowerCase(), command);
                    for (String alias : yml.getStringList(path + ".aliases")) commands.put(alias.toLowerCase(), command);
                }
            }
            JavaPlugin plugin = callOnMain(() -> (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance());
            plugin.init(this, description, new File(pluginsFolder, description.getName()));
            plugins.add(plugin);
            logger.info("[" + description.getName() + "] Enabling " + description.getName() + " v" + description.getVersion());
            runOnMain(() -> {
                try {
                    plugin.setEnabled(true);
                } catch (Throwable throwable) {
                    logger.log(Level.SEVERE, "Error occurred while enabling " + description.getName(), throwable);
                    disablePlugin(plugin);
                }
            });
            return plugin;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not load " + source, e);
            return null;
        }
    }

    /**
     * Runs one console line on the main thread and waits for it.
     */
    public void handle(String line) {
        runOnMain(() -> {
            String[] words = line.trim().split(" ", 4);
            switch (words[0].toLowerCase()) {
                case "join" -> join(words[1]);
                case "quit" -> quit(words[1]);
                case "op" -> player(words[1]).setOp(true);
                case "set" -> PlaceholderAPI.setValue(player(words[1]), words[2], words[3]);
                case "papi" -> System.out.println(PlaceholderAPI.setPlaceholders(player(words[1]), line.trim().split(" ", 3)[2]));
                case "tab" -> System.out.println("[tab] " + String.join(", ", tabComplete(this, line.substring(line.indexOf("tab ") + 4))));
                case "as" -> player(words[1]).chat("/" + line.trim().split(" ", 3)[2]);
                default -> dispatchCommand(this, line.trim());
            }
        });
    }

    private CraftPlayer player(String name) {
        // One player object per lower-case name is kept across quits and rejoins, and op, set,
        // papi and as create it without a join. A Bukkit server makes a new player object at each
        // login.
        return players.computeIfAbsent(name.toLowerCase(), key -> new CraftPlayer(name, message -> chat(key, message)));
    }

    /**
     * A line a player types: a command when it starts with /, else a chat message to everyone.
     */
    private void chat(String name, String message) {
        CraftPlayer player = players.get(name);
        if (message.startsWith("/")) {
            dispatchCommand(player, message);
        } else {
            System.out.println("<" + player.getName() + "> " + message);
        }
    }

    private void join(String name) {
        CraftPlayer player = player(name);
        player.setOnline(true);
        online.add(player);
        logger.info(name + " joined the game");
        callEvent(new PlayerJoinEvent(player));
    }

    private void quit(String name) {
        CraftPlayer player = player(name);
        if (!online.contains(player)) return;
        callEvent(new PlayerQuitEvent(player));
        online.remove(player);
        player.setOnline(false);
        logger.info(name + " left the game");
    }

    public void stop() {
        runOnMain(() -> {
            // Plug-ins are disabled in load order, while Bukkit disables them in reverse order of
            // loading.
            for (JavaPlugin plugin : plugins) disablePlugin(plugin);
        });
        asyncPool.shutdownNow();
        mainThread.shutdown();
        logger.info("Server stopped");
    }

    private void runOnMain(Runnable task) {
        callOnMain(() -> {
            task.run();
            return null;
        });
    }

    private <T> T callOnMain(java.util.concurrent.Callable<T> task) {
        try {
            return Thread.currentThread().getName().equals(MAIN_THREAD) ? task.call() : mainThread.submit(task).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Runnable logged(Plugin plugin, Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable throwable) {
                logger.log(Level.WARNING, "Task of " + plugin.getName() + " generated an exception", throwable);
            }
        };
    }

    // Server

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public String getVersion() {
        return "StandIn (MC: " + minecraftVersion + ")";
    }

    @Override
    public String getBukkitVersion() {
        return minecraftVersion + "-R0.1-SNAPSHOT";
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(online);
    }

    @Override
    public Player getPlayer(UUID uuid) {
        return online.stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // As on the server, commands run on the main thread alone; a player's chat("/...") ends
        // here too.
        if (!Thread.currentThread().getName().equals(MAIN_THREAD)) throw new IllegalStateException("Asynchronous command dispatch!");
        String[] words = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null && words[0].equalsIgnoreCase("say") && sender.hasPermission("minecraft.command.say")) {
            // The one built-in command, as rewards.yml's example uses it.
            String message = "[" + sender.getName() + "] " + String.join(" ", Arrays.copyOfRange(words, 1, words.length));
            sendMessage(message);
            online.forEach(player -> player.sendMessage(message));
            return true;
        }
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable throwable) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", throwable);
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            return false;
        }
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        // Only a plug-in command's arguments are completed here, and a line without a space gives
        // nothing, where a server would suggest command names.
        if (command == null || words.length < 2) return List.of();
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // PluginManager

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, whereas Bukkit also registers non-public
        // EventHandler methods that the listener's class declares.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Object[]{listener, method, plugin});
            }
        }
    }

    public void callEvent(PlayerEvent event) {
        // Handlers run in registration order. EventHandler priority and ignoreCancelled are not
        // read, unlike Bukkit, which orders handlers by priority.
        for (Object[] handler : handlers) {
            Method method = (Method) handler[1];
            if (!method.getParameterTypes()[0].isInstance(event) || !((Plugin) handler[2]).isEnabled()) continue;
            try {
                method.invoke(handler[0], event);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + ((Plugin) handler[2]).getName(), e);
            }
        }
    }

    @Override
    public boolean isPluginEnabled(String name) {
        // PlaceholderAPI's stand-in is part of this server.
        return name.equals("PlaceholderAPI") || plugins.stream().anyMatch(p -> p.getName().equals(name) && p.isEnabled());
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        logger.info("[" + plugin.getName() + "] Disabling " + plugin.getName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable throwable) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), throwable);
        }
        // Only event handlers are dropped, so the plug-in's scheduled tasks keep running, whereas
        // Bukkit cancels them when it disables a plug-in.
        handlers.removeIf(handler -> handler[2] == plugin);
    }

    // BukkitScheduler

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // The task runs as soon as the main thread is free, not on the next tick as in Bukkit.
        java.util.concurrent.Future<?> future = mainThread.submit(logged(plugin, task));
        return () -> future.cancel(false);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        java.util.concurrent.Future<?> future = asyncPool.submit(logged(plugin, task));
        return () -> future.cancel(false);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        // A period below one tick becomes one tick, so a negative period repeats every tick, where
        // Bukkit runs such a task only once.
        java.util.concurrent.Future<?> future = asyncPool.scheduleAtFixedRate(logged(plugin, task), delay * TICK_MILLIS, Math.max(1, period) * TICK_MILLIS, TimeUnit.MILLISECONDS);
        return () -> future.cancel(false);
    }

    // ConsoleCommandSender

    @Override
    public void sendMessage(String message) {
        System.out.println(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
