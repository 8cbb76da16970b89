/*
 * A plain Button that only passes position, size, label and press handler to the superclass with
 * the default narration, adding no behaviour.
 */
package net.LannoBex.QuestMod.client;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Przycisk menu kontekstowego "Show: ..." obok podpowiedzi zadania.
 */
class ContextMenuButton extends Button {

    public ContextMenuButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }
}
