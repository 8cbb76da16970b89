// Stand-in for JEI's API (mezz.jei.api.helpers.IJeiHelpers), which no registry here serves.
package mezz.jei.api.helpers;

import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.runtime.IIngredientManager;

public interface IJeiHelpers {
    IFocusFactory getFocusFactory();

    IIngredientManager getIngredientManager();
}
