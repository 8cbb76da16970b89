// Stand-in for JEI's API (mezz.jei.api.runtime.IRecipesGui), which no registry here serves.
package mezz.jei.api.runtime;

import java.util.List;

import mezz.jei.api.recipe.IFocus;

public interface IRecipesGui {
    <V> void show(IFocus<V> focus);

    void show(List<IFocus<?>> focuses);
}
