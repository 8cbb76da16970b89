// Stand-in for JEI's runtime: constructs the @JeiPlugin class, keeps its GUI handlers, and prints the recipes it would show.
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Instead of a recipe screen, showing a focus prints "[jei] recipes for ROLE item {components}". Its recipe keys
 * (r: recipes, u: uses) ask the GUI handler registered for the open screen what lies under the mouse.
 */
public final class JeiRuntime implements IJeiRuntime, IJeiHelpers, IFocusFactory, IRecipesGui, IIngredientManager, IGuiHandlerRegistration {
    private final Map<Class<?>, IGuiContainerHandler<?>> handlers = new LinkedHashMap<>();

    public static JeiRuntime load(Class<?> pluginClass) throws ReflectiveOperationException {
        JeiRuntime runtime = new JeiRuntime();
        // Only registerGuiHandlers and onRuntimeAvailable are called on the plugin, whereas real
        // JEI also runs its other registration callbacks, such as categories and recipes, before
        // the runtime exists.
        IModPlugin plugin = (IModPlugin) pluginClass.getConstructor().newInstance();
        plugin.registerGuiHandlers(runtime);
        plugin.onRuntimeAvailable(runtime);
        NeoForge.EVENT_BUS.addListener(ScreenEvent.KeyPressed.Pre.class, runtime::onKey);
        System.out.println("[jei] loaded plugin " + plugin.getPluginUid());
        return runtime;
    }

    private record Typed<V>(IIngredientType<V> getType, V getIngredient) implements ITypedIngredient<V> {}

    private record Focus<V>(ITypedIngredient<V> getTypedValue, RecipeIngredientRole getRole) implements IFocus<V> {}

    private record Clickable<V>(ITypedIngredient<V> getTypedIngredient, Rect2i getArea) implements IClickableIngredient<V> {}

    @Override public IJeiHelpers getJeiHelpers() { return this; }
    @Override public IRecipesGui getRecipesGui() { return this; }
    @Override public IFocusFactory getFocusFactory() { return this; }
    @Override public IIngredientManager getIngredientManager() { return this; }

    @Override
    public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> ingredientType, V ingredient) {
        return new Focus<>(new Typed<>(ingredientType, ingredient), role);
    }

    @Override
    public <V> Optional<IClickableIngredient<V>> createClickableIngredient(IIngredientType<V> ingredientType, V ingredient, Rect2i area, boolean normalize) {
        if (ingredient instanceof ItemStack stack && stack.isEmpty()) return Optional.empty();
        return Optional.of(new Clickable<>(new Typed<>(ingredientType, ingredient), area));
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> guiHandler) {
        handlers.put(guiClass, guiHandler);
    }

    @Override
    public <V> void show(IFocus<V> focus) {
        Object ingredient = focus.getTypedValue().getIngredient();
        String text = ingredient.toString();
        if (ingredient instanceof ItemStack stack) {
            text = stack.getItem().toString();
            if (!stack.getComponentsPatch().isEmpty()) {
                text += " " + ItemStack.CODEC.encodeStart(RegistryAccess.BUILTIN.createSerializationContext(NbtOps.INSTANCE), stack)
                        .result().map(t -> ((CompoundTag) t).get("components").toString()).orElse("");
            }
        }
        System.out.println("[jei] recipes for " + focus.getRole() + " " + text);
    }

    @Override
    public void show(List<IFocus<?>> focuses) { focuses.forEach(this::show); }

    /** r shows how the ingredient under the mouse is made (OUTPUT), u what it is used in (INPUT). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void onKey(ScreenEvent.KeyPressed.Pre event) {
        int key = event.getKeyEvent().key();
        // R and U are fixed keys here; in JEI they are rebindable key mappings that only default
        // to these keys.
        if (key != KeyEvent.R && key != KeyEvent.U) return;
        IGuiContainerHandler handler = null;
        for (Map.Entry<Class<?>, IGuiContainerHandler<?>> e : handlers.entrySet()) {
            if (e.getKey().isInstance(event.getScreen())) handler = e.getValue();
        }
        if (handler == null) return;
        Minecraft mc = Minecraft.getInstance();
        Optional<? extends IClickableIngredient<?>> clicked = handler.getClickableIngredientUnderMouse((AbstractContainerScreen) event.getScreen(), mc.mouseHandler.xpos(), mc.mouseHandler.ypos());
        if (clicked.isEmpty()) {
            System.out.println("[jei] nothing under the mouse");
            return;
        }
        ITypedIngredient typed = clicked.get().getTypedIngredient();
        show(createFocus(key == KeyEvent.R ? RecipeIngredientRole.OUTPUT : RecipeIngredientRole.INPUT, typed.getType(), typed.getIngredient()));
        event.setCanceled(true);
    }
}
