// Stand-in for JEI's API (mezz.jei.api.runtime.IClickableIngredient), which no registry here serves.
package mezz.jei.api.runtime;

import mezz.jei.api.ingredients.ITypedIngredient;
import net.minecraft.client.renderer.Rect2i;

/** An ingredient drawn on a screen at an area, which JEI's recipe keys can look up. */
public interface IClickableIngredient<T> {
    ITypedIngredient<T> getTypedIngredient();

    Rect2i getArea();
}
