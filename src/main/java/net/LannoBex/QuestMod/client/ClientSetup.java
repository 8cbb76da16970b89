/*
 * Registers QuestScreen as the client screen for the mod's quest menu type, so opening that menu
 * on the client shows it.
 */
package net.LannoBex.QuestMod.client;

import net.LannoBex.QuestMod.QuestMod;
import net.LannoBex.QuestMod.menu.QuestMenu;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public class ClientSetup {

    public static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        QuestMod.LOGGER.info("Rejestrowanie ekranu dla QuestMenu...");
        // Each opening builds a new QuestScreen from the menu, the player inventory and the title.
        event.register(QuestMod.QUEST_MENU.get(),
                (QuestMenu menu, Inventory inventory, Component title) -> new QuestScreen(menu, inventory, title));
    }
}
