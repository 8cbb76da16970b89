// Stand-in for JEI's API (mezz.jei.api.recipe.IFocus), which no registry here serves.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.ITypedIngredient;

/** An ingredient and the role it should play in the recipes shown. */
public interface IFocus<V> {
    ITypedIngredient<V> getTypedValue();

    RecipeIngredientRole getRole();
}
