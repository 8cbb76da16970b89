// Stand-in for JEI's API (mezz.jei.api.ingredients.IIngredientType), which no registry here serves.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
