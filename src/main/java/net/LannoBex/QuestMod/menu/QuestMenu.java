/*
 * Carries quest data for the quest screen as a container menu with no slots. The server-side
 * constructor takes chapters and the claimable and completed quest id sets directly. The client
 * constructor rebuilds chapters from the opening packet's extra data and takes both sets from
 * ClientQuestData.
 */
package net.LannoBex.QuestMod.menu;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.LannoBex.QuestMod.QuestMod;
import net.LannoBex.QuestMod.client.ClientQuestData;
import net.LannoBex.QuestMod.quests.QuestChapter;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class QuestMenu extends AbstractContainerMenu {
    public final List<QuestChapter> chapters;
    public final Set<String> claimableQuests;
    public final Set<String> completedQuests;

    public QuestMenu(int windowId, Inventory inv, List<QuestChapter> chapters, Set<String> claimable, Set<String> completed) {
        super(QuestMod.QUEST_MENU.get(), windowId);
        this.chapters = chapters;
        this.claimableQuests = claimable;
        this.completedQuests = completed;
    }

    // Konstruktor kliencki
    public QuestMenu(int windowId, Inventory playerInventory, FriendlyByteBuf extraData) {
        super(QuestMod.QUEST_MENU.get(), windowId);
        this.chapters = extraData.readList(QuestChapter::fromNetwork);
        // Copies the sets, so changes made to ClientQuestData later do not show up in this menu.
        this.claimableQuests = new HashSet<>(ClientQuestData.claimableQuests);
        this.completedQuests = new HashSet<>(ClientQuestData.completedQuests);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true, so the menu is never closed by the usual validity check.
        return true;
    }
}
