package net.LannoBex.QuestMod.client;

import net.LannoBex.QuestMod.quests.QuestChapter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Button for one quest chapter that draws its own item icon and clipped label in renderWidget;
 * renderString is overridden empty so the label is not drawn a second time.
 */
class ChapterButton extends Button {
    private final QuestChapter chapter;
    private final ItemStack iconStack;

    public ChapterButton(int x, int y, int width, int height, QuestChapter chapter, OnPress onPress) {
        super(x, y, width, height, Component.literal(chapter.displayName), onPress, DEFAULT_NARRATION);
        this.chapter = chapter;

        Item parsedIcon;
        try {
            // Nieznany lub błędny identyfikator ikony daje barierę
            ResourceLocation iconLocation = ResourceLocation.parse(this.chapter.icon);
            parsedIcon = BuiltInRegistries.ITEM.getOptional(iconLocation).orElse(Items.BARRIER);
        } catch (Exception e) {
            parsedIcon = Items.BARRIER;
        }
        // The icon stack is built once here, so a bad icon id is resolved once and not on every
        // frame.
        this.iconStack = new ItemStack(parsedIcon);
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Domyślnie przycisk rysuje swoje tło
        super.renderWidget(guiGraphics, mouseX, mouseY, partialTick);

        // Pobierz instancję klienta Minecrafta, aby uzyskać dostęp do czcionki
        Font font = Minecraft.getInstance().font;

        // 1. Ustawienia stylu (bez cienia)
        int textColor = this.getFGColor();

        // 2. Obliczanie pozycji ikony
        int iconX = this.getX() + 4;
        // Centres the 16px item vertically; a height of 20 puts it 2px below the top.
        int iconY = this.getY() + (this.height - 16) / 2;
        guiGraphics.renderFakeItem(this.iconStack, iconX, iconY);

        // 3. Obliczanie pozycji i przycinanie tekstu
        int textX = iconX + 16 + 4;
        // Centres an 8px line of text; a height of 20 gives an offset of 6.
        int textY = this.getY() + (this.height - 8) / 2;

        Component message = this.getMessage();
        // Space from the text start to the right edge, less 4px padding; width 100 leaves 100 - 24
        // - 4 = 72.
        int availableWidth = this.getRight() - textX - 4;

        if (font.width(message) > availableWidth) {
            // Przycięcie tekstu tak, aby zmieścił się wielokropek
            FormattedText croppedText = font.substrByWidth(message, availableWidth - font.width("..."));
            String finalString = croppedText.getString() + "...";

            // Rysowanie tekstu bez cienia
            guiGraphics.drawString(font, finalString, textX, textY, textColor, false);
        } else {
            // Rysowanie tekstu bez cienia
            guiGraphics.drawString(font, message, textX, textY, textColor, false);
        }
    }

    @Override
    public void renderString(GuiGraphics guiGraphics, Font font, int color) {
        // Ta metoda jest pusta, ponieważ logika rysowania tekstu jest w renderWidget.
    }
}
