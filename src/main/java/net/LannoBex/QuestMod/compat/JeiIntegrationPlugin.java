/*
 * Registers this mod with JEI. The runtime JEI hands over when it is ready is kept in a static
 * field for JeiCompat. A container handler makes JEI's recipe and usage keys work on the quest
 * screen. The handler gets its stack from getIngredientUnderMouse, which finds the quest under the
 * cursor and resolves its first untagged item-submit objective.
 */
package net.LannoBex.QuestMod.compat;

import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.api.runtime.IJeiRuntime;

import net.LannoBex.QuestMod.client.QuestScreen;
import net.LannoBex.QuestMod.quests.Quest;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

@JeiPlugin
public class JeiIntegrationPlugin implements IModPlugin {
    /**
     * Stays null until onRuntimeAvailable runs, so every reader must check for null first.
     */
    public static IJeiRuntime jeiRuntime;

    @NotNull
    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("questtapestry", "jei_plugin");
    }

    @Override
    public void onRuntimeAvailable(@NotNull IJeiRuntime jeiRuntime) {
        JeiIntegrationPlugin.jeiRuntime = jeiRuntime;
    }

    // Przekazuje JEI przedmiot spod kursora na mapie zadań (klawisze przepisów JEI).
    @Override
    public void registerGuiHandlers(@NotNull IGuiHandlerRegistration registration) {
        registration.addGuiContainerHandler(QuestScreen.class, new IGuiContainerHandler<QuestScreen>() {
            @Override
            public Optional<? extends IClickableIngredient<?>> getClickableIngredientUnderMouse(QuestScreen screen, double mouseX, double mouseY) {
                // The clickable area is only the 1x1 pixel under the cursor. When no stack is
                // found, the empty Optional tells JEI there is no ingredient there.
                return getIngredientUnderMouse(screen, mouseX, mouseY).flatMap(stack -> registration.getJeiHelpers().getIngredientManager()
                        .createClickableIngredient(VanillaTypes.ITEM_STACK, stack, new Rect2i((int) mouseX, (int) mouseY, 1, 1), false));
            }
        });
    }

    // Zwraca przedmiot z pierwszego celu ITEM_SUBMIT (bez tagu) zadania pod kursorem
    public static Optional<ItemStack> getIngredientUnderMouse(QuestScreen screen, double mouseX, double mouseY) {
        // The first item-submit objective whose id parses decides the result. If its item is not
        // registered, the method returns empty without trying later objectives. A parse failure,
        // or a missing level, is swallowed instead, and the loop moves on to the next objective.
        Quest hoveredQuest = screen.findQuestAt(mouseX, mouseY);
        if (hoveredQuest != null && hoveredQuest.objectives != null && !hoveredQuest.objectives.isEmpty()) {
            for (Quest.Objective objective : hoveredQuest.objectives) {
                if ("ITEM_SUBMIT".equals(objective.type) && !objective.item.startsWith("#")) {
                    try {
                        ResourceLocation itemId = ResourceLocation.parse(objective.item);

                        HolderLookup<Item> itemLookup = Minecraft.getInstance().level.registryAccess().lookupOrThrow(Registries.ITEM);

                        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, itemId);
                        return itemLookup.get(itemKey)
                                .map(Holder::value)
                                .map(ItemStack::new);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return Optional.empty();
    }
}
