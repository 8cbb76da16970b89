// Stand-in game: the connection between the integrated server and the client, and the game's printed output.
package standin;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Payloads always cross as bytes: encoded with their registered STREAM_CODEC, decoded on the other side, handed to
 * their handler. Work a handler enqueues waits in the receiving side's queue, which the game runs after each console
 * line and each tick. Any thread may send.
 */
public final class Network {
    private Network() {}

    private static final Queue<Runnable> SERVER_QUEUE = new ConcurrentLinkedQueue<>();
    private static final Queue<Runnable> CLIENT_QUEUE = new ConcurrentLinkedQueue<>();
    /** The server player whose client is connected, or null. */
    static volatile ServerPlayer connected;

    public static void onServer(Runnable task) { SERVER_QUEUE.add(task); }
    public static void onClient(Runnable task) { CLIENT_QUEUE.add(task); }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer player = connected;
        if (player == null) throw new IllegalStateException("Not connected");
        deliver(payload, PayloadRegistrar.Direction.TO_SERVER, player, SERVER_QUEUE);
    }

    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        if (player != connected) return;
        deliver(payload, PayloadRegistrar.Direction.TO_CLIENT, null, CLIENT_QUEUE);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, PayloadRegistrar.Direction direction, Player sender, Queue<Runnable> queue) {
        PayloadRegistrar.Registration registration = PayloadRegistrar.REGISTERED.get(payload.type().id());
        if (registration == null || registration.direction() != direction) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for " + direction);
        }
        FriendlyByteBuf out = new FriendlyByteBuf();
        ((StreamCodec) registration.codec()).encode(out, payload);
        Object decoded = ((StreamCodec) registration.codec()).decode(new FriendlyByteBuf(out.toByteArray()));
        registration.handler().handle(decoded, new IPayloadContext() {
            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                queue.add(() -> {
                    task.run();
                    done.complete(null);
                });
                return done;
            }

            @Override
            public Player player() { return sender != null ? sender : Minecraft.getInstance().player; }
        });
    }

    /** The client builds its menu from the extra data, then opens the screen registered for the menu type. */
    public static <T extends AbstractContainerMenu> void openMenuOnClient(ServerPlayer player, MenuType<T> type, int containerId, Component title, byte[] data) {
        if (player != connected) return;
        onClient(() -> {
            Minecraft mc = Minecraft.getInstance();
            T menu = type.create(containerId, mc.player.getInventory(), new FriendlyByteBuf(data));
            MenuScreens.create(type, menu, mc.player.getInventory(), title);
        });
    }

    /** Runs both queues until neither has work left (work may queue more work). */
    public static void runQueues() {
        for (int round = 0; round < 100 && !(SERVER_QUEUE.isEmpty() && CLIENT_QUEUE.isEmpty()); round++) {
            for (Runnable task; (task = SERVER_QUEUE.poll()) != null; ) task.run();
            for (Runnable task; (task = CLIENT_QUEUE.poll()) != null; ) task.run();
        }
    }

    /** "[chat] text", followed by the text's first style, e.g. "{red}", when it has one. */
    public static void print(String prefix, Component message) {
        String style = message.getVisualOrderText().runs().stream().map(r -> r.style().describe()).filter(s -> !s.isEmpty()).findFirst().orElse("");
        System.out.println(prefix + " " + message.getString() + (style.isEmpty() ? "" : " {" + style + "}"));
    }
}
