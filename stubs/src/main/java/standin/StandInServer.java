// Stand-in for a Paper server, which is not served here: a console program that loads the plug-in
// named by plugin.yml on the classpath, runs 20 ticks a second and plays players from typed lines.
// It starts the stand-in Discord first. Everything a player or the console is sent is printed.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final File folder;
    private final PrintStream out;
    private final StandInDiscord discord;
    private final ConsoleCommandSender console = new Console();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<UUID, String> names = new ConcurrentHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Registration> handlers = new CopyOnWriteArrayList<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    // Asynchronous tasks run one after another on this worker.
    private final ExecutorService async = Executors.newSingleThreadExecutor();
    private JavaPlugin plugin;
    private volatile long currentTick = 0;
    private volatile double tps = 20;
    private volatile boolean running = true;

    public StandInServer(File folder, PrintStream out) throws Exception {
        this.folder = folder;
        this.out = out;
        discord = new StandInDiscord(out);
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        server.enable();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {}
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            long start = System.currentTimeMillis();
            for (String line; (line = lines.poll()) != null && server.running; ) {
                server.handle(line);
            }
            server.tick();
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
        }
        System.exit(0);
    }

    /** Reads plugin.yml as a server does, creates the main class and calls onEnable. */
    @SuppressWarnings("unchecked")
    public void enable() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        for (String command : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(command, new PluginCommand(command));
        }
        ((Map<String, Map<String, Object>>) description.get("permissions"))
                .forEach((permission, values) -> permissionDefaults.put(permission, String.valueOf(values.get("default"))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), name);
        plugin.onEnable();
    }

    /** One console line: see the README for the list. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+", 3);
        try {
            switch (words[0]) {
                case "join" -> {
                    Player player = new StandInPlayer(words[1]);
                    synchronized (players) {
                        players.put(words[1].toLowerCase(), player);
                    }
                    names.put(player.getUniqueId(), player.getName());
                    callEvent(new PlayerJoinEvent(player));
                }
                case "quit" -> {
                    Player player = player(words[1]);
                    // The player leaves the online list before PlayerQuitEvent fires, where Paper
                    // fires it while the player still counts as online.
                    synchronized (players) {
                        players.remove(words[1].toLowerCase());
                    }
                    callEvent(new PlayerQuitEvent(player));
                }
                case "op" -> ops.add(words[1].toLowerCase());
                case "chat" -> {
                    // Fired on the tick thread, though Paper fires chat from players off the main
                    // thread, and the line goes to every online player in the fixed form <name>
                    // message.
                    AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player(words[1]), words[2]);
                    callEvent(event);
                    if (!event.isCancelled()) {
                        broadcastMessage("<" + event.getPlayer().getName() + "> " + event.getMessage());
                    }
                }
                case "cmd" -> dispatchCommand(player(words[1]), words[2].replaceFirst("^/", ""));
                // The death message is only handed to listeners, where Paper also broadcasts it.
                case "death" -> callEvent(new PlayerDeathEvent(player(words[1]), words[2]));
                case "advancement" -> {
                    String[] key = words[2].split(":", 2);
                    NamespacedKey advancement = new NamespacedKey(key[0], key[1]);
                    callEvent(new PlayerAdvancementDoneEvent(player(words[1]), () -> advancement));
                }
                case "tps" -> tps = Double.parseDouble(words[1]);
                case "tick" -> {
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                        tick();
                    }
                }
                case "discord" -> {
                    String[] message = words[2].split("\\s+", 2);
                    discord.post(words[1], message[0], message[1]);
                }
                case "stop" -> stop();
                default -> {
                    if (words[0].startsWith("/")) {
                        dispatchCommand(console, line.trim().substring(1));
                    } else {
                        console.sendMessage("Unknown line: " + line);
                    }
                }
            }
        } catch (RuntimeException e) {
            console.sendMessage("Error: " + e);
        }
    }

    /** Calls onDisable, then stops the stand-in Discord and the worker. */
    public void stop() {
        running = false;
        plugin.onDisable();
        discord.shutdown();
        async.shutdownNow();
    }

    public void tick() {
        currentTick++;
        for (Task task : tasks) {
            if (task.next <= currentTick) {
                // A period of 0 runs the task once here, while Bukkit's scheduler turns a period
                // of 0 into 1 and repeats every tick.
                if (task.period > 0) {
                    task.next += task.period;
                } else {
                    tasks.remove(task);
                }
                if (task.async) {
                    async.execute(task.runnable);
                } else {
                    task.runnable.run();
                }
            }
        }
    }

    private Player player(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void print(String receiver, String message) {
        out.println("[" + receiver + "] " + ChatColor.stripColor(message));
    }

    @Override
    public ConsoleCommandSender getConsoleSender() { return console; }

    @Override
    public int broadcastMessage(String message) {
        Collection<? extends Player> online = getOnlinePlayers();
        console.sendMessage(message);
        online.forEach(player -> player.sendMessage(message));
        return online.size();
    }

    /**
     * Returns the value set by the tps line three times, where Paper returns measured 1, 5 and 15
     * minute averages.
     */
    @Override
    public double[] getTPS() { return new double[] {tps, tps, tps}; }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    @Override
    public int getMaxPlayers() { return 20; }

    @Override
    public Player getPlayer(String name) {
        synchronized (players) {
            // Only an exact name, in any case, is found; Bukkit's getPlayer also falls back to an
            // online player whose name starts with the given one.
            return players.get(name.toLowerCase());
        }
    }

    /** Knows the names of the players who joined since the start. */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) { return () -> names.get(id); }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        // A false result sends no usage line and the command's plugin.yml permission is not
        // tested, both of which Bukkit does.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, where Bukkit also registers private and other declared
        // @EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) {
                handlers.add(new Registration(method.getParameterTypes()[0], handler.priority(), listener, method));
            }
        }
        handlers.sort(Comparator.comparing(Registration::priority));
    }

    public void callEvent(Event event) {
        for (Registration registration : handlers) {
            if (registration.type().isInstance(event)) {
                try {
                    registration.method().invoke(registration.listener(), event);
                } catch (ReflectiveOperationException e) {
                    console.sendMessage("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
                }
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 1); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0, false);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Future<?> future = async.submit(task);
        return () -> future.cancel(false);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, period, true);
    }

    private BukkitTask schedule(Runnable runnable, long delay, long period, boolean async) {
        Task task = new Task(runnable, currentTick + Math.max(delay, 1), period, async);
        tasks.add(task);
        return task;
    }

    private record Registration(Class<?> type, EventPriority priority, Listener listener, Method method) {}

    private class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private final boolean async;
        private long next;

        Task(Runnable runnable, long next, long period, boolean async) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
            this.async = async;
        }

        @Override
        public void cancel() { tasks.remove(this); }
    }

    private class Console implements ConsoleCommandSender {
        @Override
        public void sendMessage(String message) { print("CONSOLE", message); }

        @Override
        public boolean hasPermission(String name) { return true; }

        @Override
        public String getName() { return "CONSOLE"; }
    }

    /** An op has every permission; others only those whose plugin.yml default is true. */
    private class StandInPlayer implements Player {
        private final String name;
        private final UUID id;

        StandInPlayer(String name) {
            this.name = name;
            // The UUID a server in offline mode gives this name.
            this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void sendMessage(String message) { print(name, message); }

        @Override
        public boolean hasPermission(String permission) {
            // In Bukkit a default of false denies ops too and a default of not op grants non-ops;
            // here ops get every permission and not op grants no one.
            return ops.contains(name.toLowerCase()) || "true".equals(permissionDefaults.get(permission));
        }

        @Override
        public String getName() { return name; }

        @Override
        public UUID getUniqueId() { return id; }
    }
}
