// Stand-in for JEI's API (mezz.jei.api.recipe.RecipeIngredientRole), which no registry here serves.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT, CATALYST, RENDER_ONLY
}
