/*
 * Defines the mod's custom network messages and registers them with NeoForge, each as a nested
 * record that pairs a payload type id, a stream codec and a static handler. Client-to-server
 * messages claim rewards, open the quest menu and let players with permission level 2 create,
 * edit, move or delete chapters and quests in QuestRegistry. Every handler defers its work through
 * enqueueWork and, for serverbound messages, first checks that the sender is a ServerPlayer. After
 * an edit, the server answers with a full sync that carries all chapters plus that player's
 * claimable and completed quest ids. Clientbound handlers overwrite the static fields of
 * ClientQuestData and, when a quest screen or menu is open, refill its lists in place.
 */
package net.LannoBex.QuestMod.network;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.LannoBex.QuestMod.PlayerQuests;
import net.LannoBex.QuestMod.QuestManager;
import net.LannoBex.QuestMod.QuestMod;
import net.LannoBex.QuestMod.client.ClientEvents;
import net.LannoBex.QuestMod.client.ClientQuestData;
import net.LannoBex.QuestMod.client.QuestScreen;
import net.LannoBex.QuestMod.menu.QuestMenu;
import net.LannoBex.QuestMod.quests.Quest;
import net.LannoBex.QuestMod.quests.QuestChapter;
import net.LannoBex.QuestMod.quests.QuestRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketHandler {

    /**
     * Must be called with the mod event bus during setup, so that registerPayloads runs when
     * NeoForge fires RegisterPayloadHandlersEvent; without it none of the payloads below can be
     * sent or received.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(PacketHandler::registerPayloads);
    }

    private static void registerPayloads(final RegisterPayloadHandlersEvent event) {
        // Each playToServer or playToClient call binds one payload type to its codec and handler
        // for a single direction, so a message arriving from the wrong side is not accepted for
        // that type.
        PayloadRegistrar registrar = event.registrar("questtapestry");
        registrar.playToServer(ServerboundClaimRewardPacket.TYPE, ServerboundClaimRewardPacket.STREAM_CODEC, ServerboundClaimRewardPacket::handle);
        registrar.playToServer(ServerboundCreateChapterPacket.TYPE, ServerboundCreateChapterPacket.STREAM_CODEC, ServerboundCreateChapterPacket::handle);
        registrar.playToServer(ServerboundEditChapterPacket.TYPE, ServerboundEditChapterPacket.STREAM_CODEC, ServerboundEditChapterPacket::handle);
        registrar.playToServer(ServerboundMoveChapterPacket.TYPE, ServerboundMoveChapterPacket.STREAM_CODEC, ServerboundMoveChapterPacket::handle);
        registrar.playToClient(ClientboundToggleMoveButtonModePacket.TYPE, ClientboundToggleMoveButtonModePacket.STREAM_CODEC, ClientboundToggleMoveButtonModePacket::handle);
        registrar.playToClient(ClientboundFullSyncPacket.TYPE, ClientboundFullSyncPacket.STREAM_CODEC, ClientboundFullSyncPacket::handle);
        registrar.playToClient(ClientboundUpdateQuestDataPacket.TYPE, ClientboundUpdateQuestDataPacket.STREAM_CODEC, ClientboundUpdateQuestDataPacket::handle);
        registrar.playToClient(ClientboundToggleEditModePacket.TYPE, ClientboundToggleEditModePacket.STREAM_CODEC, ClientboundToggleEditModePacket::handle);
        registrar.playToServer(ServerboundCreateQuestPacket.TYPE, ServerboundCreateQuestPacket.STREAM_CODEC, ServerboundCreateQuestPacket::handle);
        registrar.playToServer(ServerboundDeleteChapterPacket.TYPE, ServerboundDeleteChapterPacket.STREAM_CODEC, ServerboundDeleteChapterPacket::handle);
        registrar.playToServer(ServerboundDeleteQuestPacket.TYPE, ServerboundDeleteQuestPacket.STREAM_CODEC, ServerboundDeleteQuestPacket::handle);
        registrar.playToServer(ServerboundOpenQuestGuiPacket.TYPE, ServerboundOpenQuestGuiPacket.STREAM_CODEC, ServerboundOpenQuestGuiPacket::handle);
    }

    /**
     * Carries only the quest id as one UTF string. The handler checks nothing beyond the player
     * type and leaves the claim to QuestManager.claimReward.
     */
    public record ServerboundClaimRewardPacket(String questId) implements CustomPacketPayload {
        public static final Type<ServerboundClaimRewardPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("questmod", "claim_reward"));
        public static final StreamCodec<FriendlyByteBuf, ServerboundClaimRewardPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeUtf(packet.questId), buf -> new ServerboundClaimRewardPacket(buf.readUtf())
        );
        @Override public Type<ServerboundClaimRewardPacket> type() { return TYPE; }
        public static void handle(final ServerboundClaimRewardPacket packet, final IPayloadContext context) {
            // Network handlers can run off the main game thread, so the work is queued to run on
            // it, alongside the code that reads QuestRegistry and player data.
            context.enqueueWork(() -> {
                // The pattern match both checks that the sender is a server-side player and binds
                // it; for any other sender the message is dropped without a reply.
                if (context.player() instanceof ServerPlayer player) {
                    QuestManager.claimReward(player, packet.questId);
                }
            });
        }
    }

    public record ServerboundCreateChapterPacket(String id, String displayName, String icon) implements CustomPacketPayload {
        public static final Type<ServerboundCreateChapterPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("questmod", "create_chapter"));
        /**
         * The writer and reader must keep the same field order (id, display name, icon), because
         * the three strings are read back by position with no tags.
         */
        public static final StreamCodec<FriendlyByteBuf, ServerboundCreateChapterPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> { buf.writeUtf(packet.id); buf.writeUtf(packet.displayName); buf.writeUtf(packet.icon); },
            buf -> new ServerboundCreateChapterPacket(buf.readUtf(), buf.readUtf(), buf.readUtf())
        );
        @Override
        public Type<ServerboundCreateChapterPacket> type() { return TYPE; }

        public static void handle(final ServerboundCreateChapterPacket packet, final IPayloadContext context) {
            context.enqueueWork(() -> {
                // Senders below permission level 2 are ignored without any message, and this same
                // gate is used by every editing packet below.
                if (context.player() instanceof ServerPlayer player && player.hasPermissions(2)) {
                    // The name check ignores case and matches on either field, so an existing
                    // chapter with id "mining" blocks a new chapter whose id is "Mining" or whose
                    // display name is "MINING".
                    boolean isDuplicate = QuestRegistry.getAllChapters().stream()
                        .anyMatch(c -> c.id.equalsIgnoreCase(packet.id()) || c.displayName.equalsIgnoreCase(packet.displayName()));
                    if (isDuplicate) {
                        player.sendSystemMessage(Component.literal("Cannot create chapter: name or ID already exists.").withStyle(ChatFormatting.RED));
                        return;
                    }
                    QuestRegistry.createChapter(packet.id(), packet.displayName(), packet.icon());
                    // Only the sender gets the refreshed data here, while chapter edits and moves
                    // further down are broadcast to every online player.
                    PlayerQuests playerQuests = player.getData(QuestMod.PLAYER_QUESTS.get());
                    PacketDistributor.sendToPlayer(player, new ClientboundFullSyncPacket(QuestRegistry.getAllChapters(), playerQuests.getClaimableQuests(), playerQuests.getCompletedQuests()));
                }
            });
        }
    }

    public record ServerboundOpenQuestGuiPacket() implements CustomPacketPayload {
        public static final Type<ServerboundOpenQuestGuiPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("questtapestry", "open_quest_gui"));
        /**
         * The payload has no fields, so the unit codec writes no bytes and always decodes to the
         * same shared instance.
         */
        public static final StreamCodec<FriendlyByteBuf, ServerboundOpenQuestGuiPacket> STREAM_CODEC = StreamCodec.unit(new ServerboundOpenQuestGuiPacket());

        @Override
        public Type<ServerboundOpenQuestGuiPacket> type() {
            return TYPE;
        }

        public static void handle(final ServerboundOpenQuestGuiPacket packet, final IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    // The chapter list is fetched once and used both for the server-side menu and
                    // for the buffer sent to the client, so both sides start from the same
                    // chapters.
                    List<QuestChapter> allChapters = QuestRegistry.getAllChapters();
                    PlayerQuests playerQuests = player.getData(QuestMod.PLAYER_QUESTS.get());
                    // The first lambda builds the server's menu instance, and the second writes
                    // the extra data sent along with the menu-open message.
                    player.openMenu(
                        new SimpleMenuProvider(
                            (windowId, inv, p) -> new QuestMenu(windowId, inv, allChapters, playerQuests.getClaimableQuests(), playerQuests.getCompletedQuests()),
                            Component.literal("Quest Journal")
                        ),
                        buf -> {
                            // The three collections are written in the order chapters, claimable
                            // ids, completed ids, and the client side of the menu has to read them
                            // in that same order.
                            buf.writeCollection(allChapters, (bf, c) -> c.toNetwork(bf));
                            buf.writeCollection(playerQuests.getClaimableQuests(), (bf, s) -> bf.writeUtf(s));
                            buf.writeCollection(playerQuests.getCompletedQuests(), (bf, s) -> bf.writeUtf(s));
                        }
                    );
                }
            });
        }
    }

    /**
     * Carries the whole chapter list plus one player's claimable and completed quest ids. The sets
     * are decoded into HashSets, so the order of their entries is not kept across the wire.
     */
    public record ClientboundFullSyncPacket(List<QuestChapter> chapters, Set<String> claimable, Set<String> completed) implements CustomPacketPayload {
        public static final Type<ClientboundFullSyncPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("questmod", "full_sync"));
        public static final StreamCodec<FriendlyByteBuf, ClientboundFullSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                // Chapter encoding is delegated to QuestChapter.toNetwork, and the reader uses
                // QuestChapter.fromNetwork, so those two must stay symmetric.
                buf.writeCollection(packet.chapters, (bf, c) -> c.toNetwork(bf));
                buf.writeCollection(packet.claimable, (bf, s) -> bf.writeUtf(s));
                buf.writeCollection(packet.completed, (bf, s) -> bf.writeUtf(s));
            },
            buf -> new ClientboundFullSyncPacket(buf.readList(QuestChapter::fromNetwork), new HashSet<>(buf.readList(bf -> bf.readUtf())), new HashSet<>(buf.readList(bf -> bf.readUtf())))
        );
        @Override public Type<ClientboundFullSyncPacket> type() { return TYPE; }
        public static void handle(final ClientboundFullSyncPacket packet, final IPayloadContext context) {
            context.enqueueWork(() -> {
                // Fresh HashSets are built so that ClientQuestData does not share set objects with
                // the packet or the menu.
                ClientQuestData.claimableQuests = new HashSet<>(packet.claimable());
                ClientQuestData.completedQuests = new HashSet<>(packet.completed());
                Screen screenNow = Minecraft.getInstance().screen;
                // The menu lists are only refilled when a QuestScreen is showing. Otherwise only
                // the two ClientQuestData sets change, and the received chapters are not stored by
                // this handler.
                if (screenNow instanceof QuestScreen screen) {
                    QuestMenu menu = screen.getMenu();
                    // Clearing and refilling keeps the menu's own list objects, so any code that
                    // holds those lists sees the new contents rather than stale copies.
                    menu.chapters.clear();
                    menu.chapters.addAll(packet.chapters);
                    menu.claimableQuests.clear();
                    menu.claimableQuests.addAll(packet.claimable());
                    menu.completedQuests.clear();
                    menu.completedQuests.addAll(packet.completed());
                    // This runs after all three lists are refilled, so the screen's onFullSync
                    // sees a consistent state.
                    screen.onFullSync();
                }
            });
        }
    }

    /**
     * A lighter update that holds only the claimable and completed ids and no chapter data. It is
     * for changes in progress that leave the quest layout untouched.
     */
    public record ClientboundUpdateQuestDataPacket(Set<String> claimable, Set<String> completed) implements CustomPacketPayload {
        public static final Type<ClientboundUpdateQuestDataPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("questmod", "update_quest_data"));
        public static final StreamCodec<FriendlyByteBuf, ClientboundUpdateQuestDataPacket> STREAM_CODEC = StreamCodec.of((buf, packet) -> {
            buf.writeCollection(packet.claimable, (b, s) -> b.writeUtf(s));
            buf.writeCollection(packet.completed, (b, s) -> b.writeUtf(s));
        }, buf -> new ClientboundUpdateQuestDataPacket(new HashSet<>(buf.readList(b -> b.readUtf())), new HashSet<>(buf.readList(b -> b.readUtf()))));
        @Override
        public Type<ClientboundUpdateQuestDataPacket> type() { return TYPE; }

        public static void handle(final ClientboundUpdateQuestDataPacket packet, final IPayloadContext context) {
            context.enqueueWork(() -> {
                ClientQuestData.claimableQuests = new HashSet<>(packet.claimable());
                ClientQuestData.completedQuests = new HashSet<>(packet.completed());
                Minecraft mc = Minecraft.getInstance();
                // No local player exists before a world is joined, and in that case only
                // ClientQuestData is updated.
                if (mc.player != null) {
                    AbstractContainerMenu container = mc.player.containerMenu;
                    // The check looks at the open container rather than the screen, so the menu's
                    // sets are refilled without calling any screen callback.
                    if (container instanceof QuestMenu menu) {
                        menu.claimableQuests.clear();
                        menu.claimableQuests.addAll(packet.claimable());
                        menu.completedQuests.clear();
                        menu.completedQuests.addAll(packet.completed());
                    }
                }
            });
        }
    }

    public record ClientboundToggleEditModePacket() implements CustomPacketPayload {
        public static final Type<ClientboundToggleEditModePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("questmod", "toggle_edit_mode"));
        /**
         * The payload has no fields. The new state is not sent, and the client simply flips its
         * own flag.
         */
        public static final StreamCodec<FriendlyByteBuf, ClientboundToggleEditModePacket> STREAM_CODEC = StreamCodec.unit(new ClientboundToggleEditModePacket());
        @Override public Type<ClientboundToggleEditModePacket> type() { return TYPE; }
        public static void handle(final ClientboundToggleEditModePacket packet, final IPayloadContext context) {
            // Each packet inverts the flag, so two packets in a row restore the earlier state, and
            // a lost packet leaves the client out of step with whatever the server assumes.
            context.enqueueWork(() -> ClientQuestData.isEditModeEnabled = !ClientQuestData.isEditModeEnabled);
        }
    }

    /**
     * Used both to add a quest and to save changes to one, since the handler ends in
     * createOrUpdateQuest. The chapter id is written first, then the quest is encoded by
     * Quest.toNetwork and read back by Quest.fromNetwork in the same order.
     */
    public record ServerboundCreateQuestPacket(String chapterId, Quest quest) implements CustomPacketPayload {
        public static final Type<ServerboundCreateQuestPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("questmod", "create_quest"));
        public static final StreamCodec<FriendlyByteBuf, ServerboundCreateQuestPacket> STREAM_CODEC = StreamCodec.of(
                (buf, packet) -> {
                    buf.writeUtf(packet.chapterId);
                    packet.quest.toNetwork(buf);
                },
                buf -> new ServerboundCreateQuestPacket(buf.readUtf(), Quest.fromNetwork(buf))
        );

        @Override public Type<ServerboundCreateQuestPacket> type() { return TYPE; }

        public static void handle(final ServerboundCreateQuestPacket packet, final IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player && player.hasPermissions(2)) {
                    // An unknown chapter id stops the handler with an error chat message before
                    // anything is changed.
                    Optional<QuestChapter> chapterOpt = QuestRegistry.getChapter(packet.chapterId());
                    if (chapterOpt.isEmpty()) {
                        player.sendSystemMessage(Component.literal("Error: chapter not found with ID: " + packet.chapterId()).withStyle(ChatFormatting.RED));
                        return;
                    }

                    QuestChapter chapter = chapterOpt.get();
                    boolean isDuplicate;
                    // An id starting with "new_quest_" marks a new quest, and any same-named quest
                    // in the chapter blocks it. For other ids the quest with that same id is
                    // skipped, so re-saving quest "a" named "dig" over its old name "Dig" passes,
                    // while quest "b" named "dig" is rejected.
                    if (packet.quest().id.startsWith("new_quest_")) {
                        isDuplicate = chapter.quests.stream().anyMatch(q -> q.displayName.equalsIgnoreCase(packet.quest().displayName));
                    } else {
                        isDuplicate = chapter.quests.stream().anyMatch(q -> !q.id.equals(packet.quest().id) && q.displayName.equalsIgnoreCase(packet.quest().displayName));
                    }

                    if (isDuplicate) {
                        player.sendSystemMessage(Component.literal("Cannot create quest: name is already taken in this chapter.").withStyle(ChatFormatting.RED));
                        return;
                    }

                    // The loop check runs only after the chapter and name checks pass, and before
                    // anything is written, so a rejected save leaves the registry as it was.
                    if (QuestRegistry.wouldCreateCircularDependency(packet.chapterId(), packet.quest())) {
                        player.sendSystemMessage(Component.literal("Error: Saving these dependencies would create a loop!").withStyle(ChatFormatting.RED));
                        return;
                    }

                    QuestRegistry.createOrUpdateQuest(packet.chapterId(), packet.quest());
                    PlayerQuests playerQuests = player.getData(QuestMod.PLAYER_QUESTS.get());
                    // Only the editor is resynced; other online players keep their current chapter
                    // data until a later sync reaches them.
                    PacketDistributor.sendToPlayer(player, new ClientboundFullSyncPacket(QuestRegistry.getAllChapters(), playerQuests.getClaimableQuests(), playerQuests.getCompletedQuests()));
                }
            });
        }
    }

    public record ServerboundDeleteChapterPacket(String chapterId) implements CustomPacketPayload {
        public static final Type<ServerboundDeleteChapterPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("questmod", "delete_chapter"));
        /**
         * The payload is a single UTF string holding the chapter id.
         */
        public static final StreamCodec<FriendlyByteBuf, ServerboundDeleteChapterPacket> STREAM_CODEC = StreamCodec.of((buf, packet) -> buf.writeUtf(packet.chapterId), buf -> new ServerboundDeleteChapterPacket(buf.readUtf()));
        @Override public Type<ServerboundDeleteChapterPacket> type() { return TYPE; }

        public static void handle(final ServerboundDeleteChapterPacket packet, final IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player && player.hasPermissions(2)) {
                    // The deletion is followed at once by a full sync to the sender, so their open
                    // quest screen drops the chapter.
                    QuestRegistry.deleteChapter(packet.chapterId());
                    var playerQuests = player.getData(QuestMod.PLAYER_QUESTS.get());
                    PacketDistributor.sendToPlayer(player, new ClientboundFullSyncPacket(QuestRegistry.getAllChapters(), playerQuests.getClaimableQuests(), playerQuests.getCompletedQuests()));
                }
            });
        }
    }

    public record ServerboundDeleteQuestPacket(String chapterId, String questId) implements CustomPacketPayload {
        public static final Type<ServerboundDeleteQuestPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("questmod", "delete_quest"));
        /**
         * The chapter id is written before the quest id, and both are read back by position.
         */
        public static final StreamCodec<FriendlyByteBuf, ServerboundDeleteQuestPacket> STREAM_CODEC = StreamCodec.of((buf, packet) -> { buf.writeUtf(packet.chapterId); buf.writeUtf(packet.questId); }, buf -> new ServerboundDeleteQuestPacket(buf.readUtf(), buf.readUtf()));
        @Override public Type<ServerboundDeleteQuestPacket> type() { return TYPE; }

        public static void handle(final ServerboundDeleteQuestPacket packet, final IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player && player.hasPermissions(2)) {
                    // The chapter id is passed along with the quest id, so the quest is looked up
                    // within that chapter.
                    QuestRegistry.deleteQuest(packet.chapterId(), packet.questId());
                    PlayerQuests playerQuests = player.getData(QuestMod.PLAYER_QUESTS.get());
                    PacketDistributor.sendToPlayer(player, new ClientboundFullSyncPacket(QuestRegistry.getAllChapters(), playerQuests.getClaimableQuests(), playerQuests.getCompletedQuests()));
                }
            });
        }
    }

    public record ClientboundToggleMoveButtonModePacket() implements CustomPacketPayload {
        public static final Type<ClientboundToggleMoveButtonModePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("questtapestry", "toggle_move_button_mode"));
        /**
         * The payload has no fields. Like the edit-mode toggle, each receipt flips a client flag
         * instead of setting it.
         */
        public static final StreamCodec<FriendlyByteBuf, ClientboundToggleMoveButtonModePacket> STREAM_CODEC = StreamCodec.unit(new ClientboundToggleMoveButtonModePacket());
        @Override
        public Type<ClientboundToggleMoveButtonModePacket> type() {
            return TYPE;
        }

        public static void handle(final ClientboundToggleMoveButtonModePacket packet, final IPayloadContext context) {
            context.enqueueWork(() -> {
                ClientQuestData.moveButtonMode = !ClientQuestData.moveButtonMode;
                // The moved-position flag is reset on every toggle, whether move mode turns on or
                // off, so a position change from an earlier session is not treated as new.
                ClientEvents.buttonPositionChanged = false;
                Component message;
                if (ClientQuestData.moveButtonMode) {
                    message = Component.literal("Button move mode enabled. Open your inventory, drag the button, and close inventory to save.").withStyle(ChatFormatting.GREEN);
                } else {
                    message = Component.literal("Button move mode disabled.").withStyle(ChatFormatting.RED);
                }
                if (Minecraft.getInstance().player != null) {
                    // Passing false shows the message in the chat window rather than the action
                    // bar.
                    Minecraft.getInstance().player.displayClientMessage(message, false);
                }
            });
        }
    }

    /**
     * Renames a chapter and changes its icon by id. The three strings are encoded in the order id,
     * display name, icon.
     */
    public record ServerboundEditChapterPacket(String chapterId, String newDisplayName, String newIcon) implements CustomPacketPayload {
        public static final Type<ServerboundEditChapterPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("questtapestry", "edit_chapter"));
        public static final StreamCodec<FriendlyByteBuf, ServerboundEditChapterPacket> STREAM_CODEC = StreamCodec.of(
                (buf, packet) -> { buf.writeUtf(packet.chapterId); buf.writeUtf(packet.newDisplayName); buf.writeUtf(packet.newIcon); },
                buf -> new ServerboundEditChapterPacket(buf.readUtf(), buf.readUtf(), buf.readUtf())
        );
        @Override public Type<ServerboundEditChapterPacket> type() { return TYPE; }

        public static void handle(final ServerboundEditChapterPacket packet, final IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player && player.hasPermissions(2)) {
                    QuestRegistry.editChapter(packet.chapterId, packet.newDisplayName, packet.newIcon);
                    // Every online player gets a full sync built from their own player data,
                    // because the claimable and completed sets differ from player to player while
                    // the chapter list is shared.
                    player.level().getServer().getPlayerList().getPlayers().forEach(p -> {
                        var pq = p.getData(QuestMod.PLAYER_QUESTS.get());
                        PacketDistributor.sendToPlayer(p, new ClientboundFullSyncPacket(QuestRegistry.getAllChapters(), pq.getClaimableQuests(), pq.getCompletedQuests()));
                    });
                }
            });
        }
    }

    /**
     * The chapter id is followed by one boolean that picks the direction; the actual reordering is
     * done in QuestRegistry.moveChapter.
     */
    public record ServerboundMoveChapterPacket(String chapterId, boolean moveUp) implements CustomPacketPayload {
        public static final Type<ServerboundMoveChapterPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("questtapestry", "move_chapter"));
        public static final StreamCodec<FriendlyByteBuf, ServerboundMoveChapterPacket> STREAM_CODEC = StreamCodec.of(
                (buf, packet) -> { buf.writeUtf(packet.chapterId); buf.writeBoolean(packet.moveUp); },
                buf -> new ServerboundMoveChapterPacket(buf.readUtf(), buf.readBoolean())
        );
        @Override public Type<ServerboundMoveChapterPacket> type() { return TYPE; }
        public static void handle(final ServerboundMoveChapterPacket packet, final IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player && player.hasPermissions(2)) {
                    QuestRegistry.moveChapter(packet.chapterId, packet.moveUp);
                    // As with editing, the new chapter order is pushed to every online player,
                    // each with their own claim data, so every open quest screen shows the same
                    // order.
                    player.level().getServer().getPlayerList().getPlayers().forEach(p -> {
                        var pq = p.getData(QuestMod.PLAYER_QUESTS.get());
                        PacketDistributor.sendToPlayer(p, new ClientboundFullSyncPacket(QuestRegistry.getAllChapters(), pq.getClaimableQuests(), pq.getCompletedQuests()));
                    });
                }
            });
        }
    }
}
