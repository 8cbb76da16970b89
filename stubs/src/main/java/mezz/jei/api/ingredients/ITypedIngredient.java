// Stand-in for JEI's API (mezz.jei.api.ingredients.ITypedIngredient), which no registry here serves.
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {
    IIngredientType<T> getType();

    T getIngredient();
}
