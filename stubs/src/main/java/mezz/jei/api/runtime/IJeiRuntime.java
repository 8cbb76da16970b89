// Stand-in for JEI's API (mezz.jei.api.runtime.IJeiRuntime), which no registry here serves.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

public interface IJeiRuntime {
    IJeiHelpers getJeiHelpers();

    IRecipesGui getRecipesGui();
}
