// Stand-in for Minecraft's GuiGraphics (net.minecraft.client.gui), which no registry here serves.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;
import org.joml.Vector2ic;

/**
 * Paints one GUI frame into an image and records what was drawn: strings and items with their
 * (pose-transformed) positions, and tooltips. Text is drawn as one block per glyph.
 */
public class GuiGraphics {
    /** The colour of the world seen behind the GUI. */
    public static final int WORLD_COLOR = 0xFF5A7890;
    private final int width, height;
    private final BufferedImage image;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<String> log = new ArrayList<>();
    private String indent = "";
    private Runnable deferredTooltip;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, WORLD_COLOR);
    }

    public GuiGraphics() { this(480, 270); }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public BufferedImage image() { return image; }
    /** What was drawn so far, one entry per string, item and tooltip, in drawing order. */
    public List<String> drawnLog() { return log; }
    public Matrix3x2fStack pose() { return pose; }

    /** The rectangle (x1, y1)-(x2, y2) through the pose, as sorted pixel bounds {x1, y1, x2, y2}, end-exclusive. */
    private int[] rect(float x1, float y1, float x2, float y2) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f()), b = pose.transformPosition(x2, y2, new Vector2f());
        return new int[]{Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)), Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y))};
    }

    /** The rectangle cut to the image and the current scissor. */
    private int[] clip(int[] r) {
        int[] s = scissors.isEmpty() ? new int[]{0, 0, width, height} : scissors.peek();
        return new int[]{Math.max(r[0], Math.max(s[0], 0)), Math.max(r[1], Math.max(s[1], 0)), Math.min(r[2], Math.min(s[2], width)), Math.min(r[3], Math.min(s[3], height))};
    }

    private boolean visible(int[] r) {
        int[] c = clip(r);
        return c[0] < c[2] && c[1] < c[3];
    }

    /** Alpha-blends an ARGB colour over the pixels of r (already transformed). */
    private void paint(int[] r, int argb) {
        int a = argb >>> 24;
        if (a == 0) return;
        int[] c = clip(r);
        for (int y = c[1]; y < c[3]; y++) {
            for (int x = c[0]; x < c[2]; x++) {
                int d = image.getRGB(x, y), out = 0;
                for (int sh = 0; sh <= 16; sh += 8) {
                    int s = (argb >> sh) & 0xFF, t = (d >> sh) & 0xFF;
                    out |= ((s * a + t * (255 - a)) / 255) << sh;
                }
                image.setRGB(x, y, out);
            }
        }
    }

    /** Fills x1..x2-1 by y1..y2-1 (ends excluded, corners in any order). */
    public void fill(int x1, int y1, int x2, int y2, int color) { paint(rect(x1, y1, x2, y2), color); }

    /** A horizontal line including both end columns. */
    public void hLine(int x1, int x2, int y, int color) { fill(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color); }

    /** A vertical line between the two rows, both end rows excluded, as the game draws it. */
    public void vLine(int x, int y1, int y2, int color) { fill(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), color); }

    /** Clips drawing to the rectangle (through the pose), inside any scissor already enabled. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] r = rect(x1, y1, x2, y2);
        int[] c = clip(r);
        scissors.push(new int[]{c[0], c[1], Math.max(c[0], c[2]), Math.max(c[1], c[3])});
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    public boolean containsPointInScissor(int x, int y) {
        int[] s = scissors.peek();
        return s == null || (x >= s[0] && x < s[2] && y >= s[1] && y < s[3]);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean shadow) {
        return text == null ? x : drawString(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    /** Draws the runs left to right (a run's own colour wins over color) and returns the end x. Fully transparent text is skipped. */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        int w = font.width(text);
        if ((color >>> 24) == 0) return x;
        int cx = x;
        boolean plainRun = false;
        Set<String> styles = new LinkedHashSet<>();
        for (FormattedCharSequence.Run run : text.runs()) {
            Style st = run.style();
            if (st.color() == null) plainRun = true;
            if (!st.describe().isEmpty()) styles.add(st.describe());
            int c = st.color() != null ? (color & 0xFF000000) | st.color().getColor() : color;
            int cw = font.charWidth(st);
            for (int i = 0; i < run.text().length(); ) {
                int cp = run.text().codePointAt(i);
                i += Character.charCount(cp);
                if (!Character.isWhitespace(cp)) {
                    int top = Character.isLowerCase(cp) ? 2 : 0;
                    if (shadow) fill(cx + 1, y + top + 1, cx + cw, y + 8, (c & 0xFF000000) | ((c & 0xFCFCFC) >> 2));
                    fill(cx, y + top, cx + cw - 1, y + 7, c);
                }
                cx += cw;
            }
        }
        String s = text.getString();
        int[] r = rect(x, y, x + w, y + 8);
        if (!s.isEmpty() && visible(r)) {
            String info = styles.isEmpty() ? "" : " [" + String.join("; ", styles) + "]";
            if (plainRun && (color & 0xFFFFFF) != 0xFFFFFF) info += String.format(" #%06x", color & 0xFFFFFF);
            log.add(indent + "text " + r[0] + "," + r[1] + " \"" + s + "\"" + info);
        }
        return x + w + (shadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getVisualOrderText(), centerX, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) { renderFakeItem(stack, x, y); }

    /** An item as a blank 16 x 16 placeholder square (through the pose), recorded with its id and component changes. */
    public void renderFakeItem(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        int[] r = rect(x, y, x + 16, y + 16);
        if (!visible(r)) return;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        paint(r, 0xFF1C1C1C);
        paint(new int[]{r[0] + 1, r[1] + 1, r[2] - 1, r[3] - 1}, 0xFF000000 | 0x505050 | (String.valueOf(id).hashCode() & 0xAFAFAF));
        var patch = stack.getComponentsPatch();
        String components = patch == null || patch.isEmpty() ? "" : " " + DataComponentPatch.CODEC.encodeStart(RegistryAccess.BUILTIN.createSerializationContext(NbtOps.INSTANCE), patch)
                .result().map(Object::toString).orElse(patch.entries().keySet().toString());
        String size = r[2] - r[0] == 16 && r[3] - r[1] == 16 ? "" : " (" + (r[2] - r[0]) + "x" + (r[3] - r[1]) + ")";
        log.add(indent + "item " + r[0] + "," + r[1] + " " + id + size + components);
    }

    /** The stack count in the slot's lower right corner, when it is not 1. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty() || stack.getCount() == 1) return;
        String count = String.valueOf(stack.getCount());
        drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFFFF, true);
    }

    /**
     * Draws a tooltip box at once, above everything drawn before it: the positioner places it, then
     * each component's text and then its image are drawn, the first line followed by a 2-pixel gap.
     */
    public void renderTooltip(Font font, List<ClientTooltipComponent> components, int x, int y, ClientTooltipPositioner positioner, @Nullable ResourceLocation background) {
        if (components.isEmpty()) return;
        int w = 0, h = components.size() == 1 ? -2 : 0;
        for (ClientTooltipComponent c : components) {
            w = Math.max(w, c.getWidth(font));
            h += c.getHeight(font);
        }
        Vector2ic p = positioner.positionTooltip(width, height, x, y, w, h);
        int tx = p.x(), ty = p.y();
        fill(tx - 4, ty - 4, tx + w + 4, ty + h + 4, 0xF0100010);
        int border = 0xFF5000FF;
        hLine(tx - 3, tx + w + 2, ty - 3, border);
        hLine(tx - 3, tx + w + 2, ty + h + 2, border);
        vLine(tx - 3, ty - 3, ty + h + 2, border);
        vLine(tx + w + 2, ty - 3, ty + h + 2, border);
        int[] r = rect(tx, ty, tx + w, ty + h);
        log.add(indent + "tooltip " + r[0] + "," + r[1] + " " + w + "x" + h + ":");
        String outer = indent;
        indent = outer + "  ";
        try {
            int cy = ty;
            for (int i = 0; i < components.size(); i++) {
                components.get(i).renderText(this, font, tx, cy);
                cy += components.get(i).getHeight(font) + (i == 0 ? 2 : 0);
            }
            cy = ty;
            for (int i = 0; i < components.size(); i++) {
                components.get(i).renderImage(font, tx, cy, w, h, this);
                cy += components.get(i).getHeight(font) + (i == 0 ? 2 : 0);
            }
        } finally {
            indent = outer;
        }
    }

    /** Keeps a tooltip to draw after everything else of this frame; the first one set in a frame wins. */
    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, ClientTooltipPositioner positioner, int x, int y) {
        if (deferredTooltip != null || lines.isEmpty()) return;
        List<ClientTooltipComponent> components = lines.stream().map(ClientTooltipComponent::create).toList();
        deferredTooltip = () -> renderTooltip(font, components, x, y, positioner, null);
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        setTooltipForNextFrame(font, List.of(text.getVisualOrderText()), DefaultTooltipPositioner.INSTANCE, x, y);
    }

    public boolean hasDeferredTooltip() { return deferredTooltip != null; }

    /** Draws the deferred tooltip, unclipped, at the end of the frame. */
    public void renderDeferredElements() {
        if (deferredTooltip == null) return;
        Runnable tooltip = deferredTooltip;
        deferredTooltip = null;
        Deque<int[]> saved = new ArrayDeque<>(scissors);
        scissors.clear();
        tooltip.run();
        scissors.addAll(saved);
    }
}
