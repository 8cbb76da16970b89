// Stand-in for JEI's API (mezz.jei.api.constants.VanillaTypes), which no registry here serves.
package mezz.jei.api.constants;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;

public final class VanillaTypes {
    private VanillaTypes() {}

    public static final IIngredientType<ItemStack> ITEM_STACK = () -> ItemStack.class;
}
