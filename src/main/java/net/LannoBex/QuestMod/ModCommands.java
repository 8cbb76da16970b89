/*
 * Registers one "questtapestry" command tree with Brigadier. Its subcommands open the quest
 * journal menu, tell the caller's client to switch edit or button-moving mode, and switch the AI
 * quest generator on, off or to another provider. Each literal branch carries its own permission
 * check, so one tree mixes a level 0 entry for every player with level 2 and level 4 entries. The
 * AI branches write to ModServerConfigs and save at once. The enable and provider branches then
 * call QuestGeneratorAgent.initialize(). Every executor returns 1.
 */
package net.LannoBex.QuestMod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.stream.Stream;

import net.LannoBex.QuestMod.ai.AiQuestPlanner;
import net.LannoBex.QuestMod.ai.QuestGeneratorAgent;
import net.LannoBex.QuestMod.menu.QuestMenu;
import net.LannoBex.QuestMod.network.PacketHandler;
import net.LannoBex.QuestMod.quests.QuestChapter;
import net.LannoBex.QuestMod.quests.QuestRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.neoforge.network.PacketDistributor;

public class ModCommands {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("questtapestry")
                .then(Commands.literal("open")
                        .requires(source -> source.hasPermission(0))
                        .executes(context -> {
                            // getPlayerOrException throws when the command comes from a console or
                            // command block, so only a player can open the menu, and Brigadier
                            // reports the failure to the sender.
                            ServerPlayer player = context.getSource().getPlayerOrException();

                            List<QuestChapter> chapters = QuestRegistry.getAllChapters();

                            // The same PlayerQuests instance feeds both the server-side menu and
                            // the bytes written for the client, so both sides start from the same
                            // quest sets.
                            PlayerQuests playerData = player.getData(QuestMod.PLAYER_QUESTS.get());
                            player.openMenu(new SimpleMenuProvider(
                                (id, inv, p) -> new QuestMenu(id, inv, chapters, playerData.getClaimableQuests(), playerData.getCompletedQuests()),
                                Component.literal("Quest Journal")
                            ), buf -> {
                                // The client rebuilds its menu from this buffer, so the three
                                // collections must be read back in exactly this order: chapters,
                                // then claimable ids, then completed ids.
                                buf.writeCollection(chapters, (b, chapter) -> chapter.toNetwork(b));
                                buf.writeCollection(playerData.getClaimableQuests(), FriendlyByteBuf::writeUtf);
                                buf.writeCollection(playerData.getCompletedQuests(), FriendlyByteBuf::writeUtf);
                            });
                            return 1;
                        }))
                .then(Commands.literal("edit_mode")
                        .requires(source -> source.hasPermission(2)) // Wymagaj statusu operatora
                        .executes(context -> {
                            // Nothing about edit mode is stored on the server. The packet only
                            // flips the mode on the client, which is why the player is told to
                            // reopen the menu.
                            ServerPlayer player = context.getSource().getPlayerOrException();

                            // Wyślij pakiet, aby przełączyć tryb na kliencie
                            PacketDistributor.sendToPlayer(player, new PacketHandler.ClientboundToggleEditModePacket());

                            player.sendSystemMessage(Component.literal("Edit mode toggled. Re-open the menu to see changes."));
                            return 1;
                        }))
                .then(Commands.literal("movebutton")
                        .requires(source -> source.hasPermission(2)) // Wymagaj statusu operatora
                        .executes(context -> {
                            // This uses the same player-only rule as the other branches, but it
                            // sends no chat reply, so the client's reaction is the only feedback.
                            ServerPlayer player = context.getSource().getPlayerOrException();

                            // Wyślij pakiet, aby przełączyć tryb na kliencie
                            PacketDistributor.sendToPlayer(player, new PacketHandler.ClientboundToggleMoveButtonModePacket());
                            return 1;
                        }))
                .then(Commands.literal("ai")
                        .requires(source -> source.hasPermission(4)) // Only OP level 4 can use this
                        .then(Commands.literal("enable")
                                .executes(context -> {
                                    // First, set the config value
                                    ModServerConfigs.AI_FEATURES_ENABLED.set(true);
                                    // save() writes the change to the config file right away, so
                                    // the enabled state survives a restart without editing the
                                    // file by hand.
                                    ModServerConfigs.AI_FEATURES_ENABLED.save(); // Save the change to the file

                                    // Then, reinitialize the agent
                                    QuestGeneratorAgent.initialize();

                                    // Ping the server to check connection status and reply to the player
                                    AiQuestPlanner.pingLibrarianServer().thenAccept(isConnected -> {
                                        // The ping completes later, after the command has already
                                        // returned 1, so the player is looked up again here.
                                        // getPlayer gives null for a non-player sender, and then
                                        // no reply is sent at all.
                                        ServerPlayer player = context.getSource().getPlayer();
                                        if (player == null) return; // No player to reply to

                                        // AI features stay enabled either way; the ping result
                                        // only picks between the green success messages and the
                                        // yellow and red warnings.
                                        if (isConnected) {
                                            player.sendSystemMessage(Component.literal("AI features enabled. Successfully connected to the AI Librarian server!").withStyle(ChatFormatting.GREEN));
                                            player.sendSystemMessage(Component.literal("The AI will now generate new quests dynamically.").withStyle(ChatFormatting.AQUA));
                                        } else {
                                            player.sendSystemMessage(Component.literal("AI features enabled, BUT could not connect to the AI Librarian server.").withStyle(ChatFormatting.YELLOW));
                                            player.sendSystemMessage(Component.literal("Ensure the 'start.bat' server is running. Quest generation will not work until it's connected.").withStyle(ChatFormatting.RED));
                                        }
                                    });
                                    
                                    return 1; // Return 1 for success (the feedback is asynchronous)
                                }))
                        .then(Commands.literal("disable")
                                .executes(context -> {
                                    // Disabling only changes and saves the flag; unlike enable and
                                    // provider, it does not call QuestGeneratorAgent.initialize().
                                    ModServerConfigs.AI_FEATURES_ENABLED.set(false);
                                    ModServerConfigs.AI_FEATURES_ENABLED.save(); // Save the change to the file
                                    // The true argument also broadcasts the message to other
                                    // operators, whereas the enable branch only messages the
                                    // sender.
                                    context.getSource().sendSuccess(() -> Component.literal("AI features disabled."), true);
                                    return 1;
                                }))
                        .then(Commands.literal("provider")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(Stream.of(ModServerConfigs.AiProvider.values()).map(Enum::name), builder))
                                        .executes(context -> {
                                            // word() accepts a single token, and upper-casing it
                                            // lets any casing match an enum constant; for example
                                            // "ollama" becomes "OLLAMA" before valueOf.
                                            String providerName = StringArgumentType.getString(context, "name").toUpperCase();
                                            try {
                                                // valueOf throws IllegalArgumentException for a name
                                                // with no matching constant. The catch below turns
                                                // that into a failure message and leaves the config
                                                // untouched.
                                                ModServerConfigs.AiProvider provider = ModServerConfigs.AiProvider.valueOf(providerName);
                                                ModServerConfigs.AI_PROVIDER.set(provider);
                                                // The provider is saved before the agent is rebuilt,
                                                // so initialize() sees the new value.
                                                ModServerConfigs.AI_PROVIDER.save();

                                                // Przeinicjalizuj agenta z nowymi ustawieniami
                                                QuestGeneratorAgent.initialize();

                                                context.getSource().sendSuccess(() -> Component.literal("AI provider set to: " + providerName), true);
                                            } catch (IllegalArgumentException e) {
                                                context.getSource().sendFailure(Component.literal("Invalid provider. Available: OLLAMA, OPENAI_COMPATIBLE"));
                                            }
                                            // 1 is returned even when the provider name was
                                            // rejected; the failure is reported only through
                                            // sendFailure.
                                            return 1;
                                        }))
                        )));
    }
}
