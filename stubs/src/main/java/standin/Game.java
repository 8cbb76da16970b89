// Stand-in game: loads the mod as NeoForge does, runs the integrated server with one player, and reads console lines.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.DataResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The start of the stand-in game. Game directory: the first argument, or run/. One world (saves/world), one player
 * (Dev). Console lines are read from standard input; see the README for the list.
 */
public class Game {
    private static final String PLAYER_NAME = "Dev";
    private final Path gameDir;
    private ModContainer container;
    private MinecraftServer server;
    private CommandDispatcher<CommandSourceStack> dispatcher;
    private ServerPlayer player;
    private int opLevel;

    public Game(Path gameDir) { this.gameDir = gameDir.toAbsolutePath().normalize(); }

    public static void main(String[] args) throws Exception {
        Game game = new Game(Path.of(args.length > 0 ? args[0] : "run"));
        game.load();
        game.startServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!game.execute(line)) break;
        }
        game.stopServer();
    }

    /** What NeoForge does before the title screen: construct the mod, registries, payloads, screens, common setup. */
    public void load() throws Exception {
        Files.createDirectories(gameDir);
        FMLPaths.setGameDir(gameDir);
        FMLEnvironment.setDist(Dist.CLIENT);
        IEventBus modBus = BusBuilder.builder().build();
        Class<?> modClass = findAnnotated(Mod.class);
        String modId = modClass.getAnnotation(Mod.class).value();
        ModList.get().add(modId);
        ModList.get().add("jei");
        container = new ModContainer(modId);
        Constructor<?> constructor = modClass.getConstructor(IEventBus.class, ModContainer.class);
        constructor.newInstance(modBus, container);
        for (Registry<?> registry : new ArrayList<>(BuiltInRegistries.all())) modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        JeiRuntime.load(findAnnotated(mezz.jei.api.JeiPlugin.class));
        System.out.println("[game] loaded " + modId + " from " + gameDir);
    }

    /** The class on a classpath folder whose bytes name the annotation (the way FML scans mod files). */
    static Class<?> findAnnotated(Class<?> annotation) throws IOException, ClassNotFoundException {
        String descriptor = "L" + annotation.getName().replace('.', '/') + ";";
        for (java.net.URL url : java.util.Collections.list(Game.class.getClassLoader().getResources(""))) {
            if (!url.getProtocol().equals("file")) continue;
            Path root = Path.of(java.net.URI.create(url.toString()));
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(descriptor)) {
                        String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.').replaceAll("\\.class$", "");
                        Class<?> c = Class.forName(name, false, Game.class.getClassLoader());
                        if (c.isAnnotationPresent(annotation.asSubclass(java.lang.annotation.Annotation.class))) return c;
                    }
                }
            }
        }
        throw new ClassNotFoundException("No class annotated with " + annotation.getName());
    }

    public void startServer() {
        Path worldDir = gameDir.resolve("saves/world");
        server = new MinecraftServer(worldDir);
        container.getConfig(ModConfig.Type.SERVER).getSpec().bind(worldDir.resolve("serverconfig").resolve(container.getConfig(ModConfig.Type.SERVER).getFileName()));
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        System.out.println("[game] server started: " + worldDir);
        login();
    }

    public void stopServer() {
        if (server == null) return;
        logout();
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        Network.runQueues();
        server = null;
        System.out.println("[game] server stopped");
    }

    /**
     * Player data goes to a plain SNBT text file named after the player, whereas the vanilla game
     * stores a compressed NBT .dat file named by the player's UUID, so saves from one cannot be
     * read by the other.
     */
    private Path playerFile() { return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(PLAYER_NAME + ".snbt"); }

    private void login() {
        player = new ServerPlayer(server, PLAYER_NAME, opLevel);
        try {
            if (Files.exists(playerFile())) readPlayer(TagParser.parseCompoundFully(Files.readString(playerFile())));
        } catch (IOException | CommandSyntaxException e) {
            System.out.println("[game] could not read " + playerFile() + ": " + e.getMessage());
        }
        server.getPlayerList().getPlayers().add(player);
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel(RegistryAccess.BUILTIN, player.level().dimension(), server::getTickCount);
        mc.player = new LocalPlayer(mc.level, player);
        mc.setConnection(new ClientPacketListener());
        Network.connected = player;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        Network.runQueues();
        System.out.println("[game] " + PLAYER_NAME + " joined the game");
    }

    private void logout() {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        Network.runQueues();
        Network.connected = null;
        mc.player = null;
        mc.level = null;
        mc.setConnection(null);
        server.getPlayerList().getPlayers().remove(player);
        try {
            Files.createDirectories(playerFile().getParent());
            Files.writeString(playerFile(), writePlayer().toString());
        } catch (IOException e) {
            System.out.println("[game] could not save " + playerFile() + ": " + e.getMessage());
        }
        System.out.println("[game] " + PLAYER_NAME + " left the game");
    }

    /** Player data: attachments (with their codecs), inventory, game mode. */
    private CompoundTag writePlayer() {
        CompoundTag tag = new CompoundTag();
        tag.put("attachments", player.serializeAttachments());
        ListTag items = new ListTag();
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty()) continue;
            int s = slot;
            ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, stack).result().ifPresent(t -> {
                ((CompoundTag) t).putInt("Slot", s);
                items.add(t);
            });
        }
        tag.put("Inventory", items);
        tag.putBoolean("creative", player.isCreative());
        return tag;
    }

    private void readPlayer(CompoundTag tag) {
        tag.getCompound("attachments").ifPresent(player::deserializeAttachments);
        player.setCreative(tag.getBoolean("creative").orElse(false));
        tag.getList("Inventory").ifPresent(items -> {
            for (Tag item : items) {
                CompoundTag stackTag = (CompoundTag) item;
                // A stack saved without a Slot gets slot -1 here; the stub's Inventory decides
                // what setItem does with it.
                int slot = stackTag.getIntOr("Slot", -1);
                stackTag.remove("Slot");
                ItemStack.CODEC.parse(RegistryAccess.BUILTIN.createSerializationContext(NbtOps.INSTANCE), stackTag).result()
                        .ifPresent(stack -> player.getInventory().setItem(slot, stack));
            }
        });
    }

    /**
     * Only ServerTickEvent.Post is posted, with no Pre event before it and no level or entity
     * ticking, unlike the real server, which fires both around each world tick.
     */
    public void tick() {
        server.tickCountUp();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        Network.runQueues();
    }

    /** Runs one console line; false on quit. */
    public boolean execute(String rawLine) throws Exception {
        String line = rawLine.strip();
        if (line.isEmpty() || line.startsWith("#")) return true;
        System.out.println("> " + line);
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "quit" -> { return false; }
                case "server" -> runCommand(line.substring("server".length()).strip(), new CommandSourceStack(server, null, 4));
                case "complete" -> complete(line.substring("complete".length()).strip());
                case "op" -> {
                    opLevel = Integer.parseInt(words[1]);
                    player.setPermissionLevel(opLevel);
                    System.out.println("[game] " + PLAYER_NAME + " is now op level " + opLevel);
                }
                case "gamemode" -> {
                    player.setCreative(words[1].equals("creative"));
                    System.out.println("[game] game mode: " + (player.isCreative() ? "creative" : "survival"));
                }
                case "give" -> give(words, line);
                case "inv" -> printInventory();
                case "break" -> {
                    Block block = BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(words[1])).orElseThrow(() -> new IllegalArgumentException("Unknown block " + words[1]));
                    // The event carries only a block state and the player, with no level or
                    // position, and whether a listener cancels it is ignored; in the real game a
                    // cancelled BreakEvent leaves the block in place.
                    NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(block.defaultBlockState(), player));
                    System.out.println("[game] broke " + words[1]);
                }
                case "kill" -> {
                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(words[1])).orElseThrow(() -> new IllegalArgumentException("Unknown mob " + words[1]));
                    // No real mob exists in the world, and cancelling the death event changes
                    // nothing here, whereas in the real game a cancelled LivingDeathEvent keeps
                    // the entity alive.
                    NeoForge.EVENT_BUS.post(new LivingDeathEvent(new LivingEntity(type, player.level()), new DamageSource(player)));
                    System.out.println("[game] killed " + words[1]);
                }
                case "goto" -> goTo(words);
                case "tick" -> {
                    int n = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < n; i++) tick();
                    System.out.println("[game] tick " + server.getTickCount());
                }
                case "wait" -> {
                    // Sleeping 50 ms between ticks gives about 20 ticks per second, the real
                    // game's rate, though slow listeners make the loop run fewer ticks than that.
                    long end = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
                    while (System.currentTimeMillis() < end) {
                        tick();
                        Thread.sleep(50);
                    }
                    System.out.println("[game] tick " + server.getTickCount());
                }
                case "relog" -> { logout(); login(); }
                case "restart" -> { stopServer(); startServer(); }
                default -> {
                    if (line.startsWith("/")) runCommand(line.substring(1), new CommandSourceStack(server, player, opLevel));
                    else if (!ClientConsole.handle(line)) System.out.println("[game] unknown line: " + line);
                }
            }
        } catch (RuntimeException e) {
            System.out.println("[game] error: " + e);
        }
        Network.runQueues();
        return true;
    }

    private void runCommand(String command, CommandSourceStack source) {
        if (command.startsWith("/")) command = command.substring(1);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    private void complete(String command) throws Exception {
        if (command.startsWith("/")) command = command.substring(1);
        List<String> texts = dispatcher.getCompletionSuggestions(command, new CommandSourceStack(server, player, opLevel)).get()
                .getList().stream().map(s -> s.getText()).toList();
        System.out.println("[game] suggestions: " + texts);
    }

    private void give(String[] words, String line) throws CommandSyntaxException {
        int count = words.length > 2 ? Integer.parseInt(words[2]) : 1;
        CompoundTag stackTag = new CompoundTag();
        stackTag.putString("id", words[1]);
        stackTag.putInt("count", count);
        int componentsStart = line.indexOf('{');
        if (componentsStart >= 0) stackTag.put("components", TagParser.parseCompoundFully(line.substring(componentsStart)));
        DataResult<ItemStack> stack = ItemStack.CODEC.parse(RegistryAccess.BUILTIN.createSerializationContext(NbtOps.INSTANCE), stackTag);
        if (stack.error().isPresent()) {
            System.out.println("[game] cannot give: " + stack.error().get().message());
            return;
        }
        Inventory inventory = player.getInventory();
        // The whole parsed stack goes into the first empty slot, without merging into matching
        // stacks or splitting by maximum stack size as vanilla /give does; for example, "give
        // minecraft:stone 200" puts a single 200-count stack in one slot.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot).isEmpty()) {
                inventory.setItem(slot, stack.result().get());
                System.out.println("[game] gave " + count + " " + words[1] + " into slot " + slot);
                return;
            }
        }
        System.out.println("[game] inventory full");
    }

    private void printInventory() {
        Inventory inventory = player.getInventory();
        boolean any = false;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty()) continue;
            any = true;
            String components = stack.getComponentsPatch().isEmpty() ? "" : " " + ItemStack.CODEC.encodeStart(RegistryAccess.BUILTIN.createSerializationContext(NbtOps.INSTANCE), stack)
                    .result().map(t -> ((CompoundTag) t).get("components").toString()).orElse("");
            System.out.println("[inv] slot " + slot + ": " + stack + components);
        }
        if (!any) System.out.println("[inv] empty");
    }

    private void goTo(String[] words) {
        ResourceKey<Biome> biome = ResourceKey.create(Registries.BIOME, ResourceLocation.parse(words[1]));
        if (!BuiltInRegistries.BIOME.containsKey(biome.location())) throw new IllegalArgumentException("Unknown biome " + words[1]);
        ServerLevel level = words.length > 2 ? server.getLevel(Level.dimensionKey(words[2])) : player.level();
        if (level == null) throw new IllegalArgumentException("Unknown dimension " + words[2]);
        player.teleportTo(level, new BlockPos(Level.biomeStartX(biome), 64, 0));
        System.out.println("[game] now in " + biome.location() + " in " + level.dimension().location());
    }

    public MinecraftServer server() { return server; }
    public ServerPlayer player() { return player; }
}
