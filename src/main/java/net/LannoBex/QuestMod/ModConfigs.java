/*
 * Defines the client-side Quest Journal settings: the inventory-screen button position and the
 * saved width of the chapter panel, all inside one "Client Settings" section. The static block
 * must define every value before build(), and SPEC is the finished spec built from them.
 */
package net.LannoBex.QuestMod;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfigs {
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.IntValue BUTTON_X_OFFSET;
    public static final ModConfigSpec.IntValue BUTTON_Y_OFFSET;
    public static final ModConfigSpec.IntValue PANEL_WIDTH;

    /**
     * These constants bound PANEL_WIDTH, which can only hold 140 to 300. Its default of 140 sits
     * at the lower bound.
     */
    public static final int MIN_PANEL_WIDTH = 140;
    public static final int MAX_PANEL_WIDTH = 300;

    static {
        BUILDER.push("Client Settings");

        // Both offsets accept -5000 to 5000, which covers negative positions left of or above the
        // inventory's corner.
        BUTTON_X_OFFSET = BUILDER
                .comment("The X offset of the Quest Journal button from the top-left corner of the inventory screen.")
                .defineInRange("buttonXOffset", 6, -5000, 5000);

        BUTTON_Y_OFFSET = BUILDER
                .comment("The Y offset of the Quest Journal button from the top-left corner of the inventory screen.")
                .defineInRange("buttonYOffset", 169, -5000, 5000);

        PANEL_WIDTH = BUILDER
                .comment("Saved width of the chapter list panel in the Quest Journal.")
                .defineInRange("panelWidth", 140, MIN_PANEL_WIDTH, MAX_PANEL_WIDTH);

        BUILDER.pop();

        SPEC = BUILDER.build();
    }
}
