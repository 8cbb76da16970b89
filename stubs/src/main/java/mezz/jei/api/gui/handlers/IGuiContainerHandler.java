// Stand-in for JEI's API (mezz.jei.api.gui.handlers.IGuiContainerHandler), which no registry here serves.
package mezz.jei.api.gui.handlers;

import java.util.Optional;

import mezz.jei.api.runtime.IClickableIngredient;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/** Tells JEI about a container screen: here, the ingredient under the mouse. */
public interface IGuiContainerHandler<T extends AbstractContainerScreen<?>> {
    default Optional<? extends IClickableIngredient<?>> getClickableIngredientUnderMouse(T containerScreen, double mouseX, double mouseY) {
        return Optional.empty();
    }
}
