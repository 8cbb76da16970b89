/*
 * Draws a quest map for one chapter at a time and lets players with permission level 2 and client
 * edit mode edit chapters and quests in place. A resizable left panel holds either the chapter
 * list with its editor or the quest editor. The rest of the screen is a pannable, zoomable grid of
 * quest icons joined by dependency arrows. Every mode change ends in rebuildWidgets, which
 * re-creates all panel widgets from the fields (mode, selected chapter, drafts, editingQuest,
 * scrollY), so edit boxes write through responders into draft fields or the editingQuest copy
 * rather than holding state themselves. Edits leave the client only as packets; chapters and
 * progress sets are read from the menu, and per-chapter camera state and the last chapter id live
 * in ClientQuestData.
 */
package net.LannoBex.QuestMod.client;

import com.google.gson.Gson;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.Nullable;

import net.LannoBex.QuestMod.ModConfigs;
import net.LannoBex.QuestMod.QuestMod;
import net.LannoBex.QuestMod.compat.JeiCompat;
import net.LannoBex.QuestMod.menu.QuestMenu;
import net.LannoBex.QuestMod.network.PacketHandler;
import net.LannoBex.QuestMod.quests.Quest;
import net.LannoBex.QuestMod.quests.QuestChapter;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.StringUtil;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModList;

import org.joml.Vector2f;

/**
 * A container screen with a zero-sized image area: it draws the background, map, panel and
 * tooltips itself and suppresses the container labels.
 */
public class QuestScreen extends AbstractContainerScreen<QuestMenu> {

    /**
     * Screen-pixel position of the grid origin; a quest at grid x has its cell's left edge at camX
     * + x * GRID_SIZE * zoom, so with camX 300, zoom 1 and x 2 the cell starts at 380.
     */
    private double camX = 0;
    private double camY = 0;
    /**
     * Scales both GRID_SIZE and ICON_SIZE; mouseScrolled keeps it between 0.2 and 2.0.
     */
    private float zoom = 1.0f;
    /**
     * Icons sit centred in their cells: at zoom 1 the offset is (40 - 32) / 2 = 4 px on each side,
     * which leaves an 8 px gap between neighbouring icons.
     */
    private static final int GRID_SIZE = 40;
    private static final int ICON_SIZE = 32;
    /**
     * Used only to deep-copy a quest through JSON before it is edited.
     */
    private static final Gson GSON = new Gson();

    /**
     * Also the boundary for input: clicks with x beyond it go to the map, and panel widgets are
     * drawn only if they start left of it. Read from config in init, clamped while dragging, and
     * written back on close when it changed.
     */
    private int chapterPanelWidth = 150;
    /**
     * The resize hit zone spans from chapterPanelWidth - 2 up to, but not including,
     * chapterPanelWidth + 2.
     */
    private static final int RESIZE_HANDLE_WIDTH = 4;
    private boolean isResizingPanel = false;

    /**
     * VIEW, ADD_CHAPTER and EDIT_CHAPTER all build the chapter panel, the two edit modes adding
     * the chapter editor below the list; EDIT_QUEST swaps the whole panel for the quest editor.
     */
    private enum Mode {VIEW, ADD_CHAPTER, EDIT_CHAPTER, EDIT_QUEST}

    private Mode currentMode = Mode.VIEW;
    private QuestChapter selectedChapter;
    /**
     * Non-null only in EDIT_QUEST; holds either a deep copy of a chapter quest or a fresh draft,
     * and is drawn on the map in place of the chapter's own entry.
     */
    private Quest editingQuest;
    /**
     * While set, the next click on a map quest other than the edited one toggles it as a
     * dependency and clears the flag.
     */
    private boolean isPickingDependency = false;

    private EditBox chapterNameBox;
    private EditBox questNameBox;

    /**
     * Shared by the chapter editor and the quest editor; it refers to whichever panel built it
     * last.
     */
    private EditBox iconItemBox;

    /**
     * These lists are rebuilt by the quest editor and read by keyPressed to tell whether typing is
     * under way; the item lists also carry the NBT boxes of each row.
     */
    private List<EditBox> objectiveItemBoxes;
    private List<EditBox> objectiveAmountBoxes;
    private List<EditBox> rewardItemBoxes;
    private List<EditBox> rewardAmountBoxes;

    private Button saveChapterButton;
    private Button saveQuestButton;

    private MultiLineEditBox questDescriptionBox;

    /**
     * Anchor for drag deltas; mouseClicked sets it on press, so the first drag step is measured
     * from the press point.
     */
    private double lastMouseX;
    private double lastMouseY;

    /**
     * Top-left corner of the objective context menu, set before its buttons are created.
     */
    private int contextMenuX, contextMenuY;

    /**
     * Draft chapter name and icon outlive rebuilds, since the edit boxes are re-created each time
     * and only their responders copy text back here.
     */
    private QuestChapter chapterToEdit;
    private String draftChapterName = "";
    private String draftChapterIcon = "minecraft:book";

    /**
     * Vertical offset, never above 0, added to every left-panel widget's y; leftPanelContentHeight
     * is the last y the panel builder reached and drives the scroll clamp and scrollbar.
     */
    private float scrollY = 0;
    private float leftPanelContentHeight = 0;

    /**
     * The order here is the cycle order of the objective type button: after DIMENSION_VISIT comes
     * ITEM_SUBMIT again, and a type not in the list has index -1 and so moves to index 0.
     */
    private final List<String> OBJECTIVE_TYPES = List.of(
            "ITEM_SUBMIT", "BLOCK_BREAK", "MOB_KILL", "BIOME_VISIT", "DIMENSION_VISIT"
    );

    /**
     * Keyed by the full "#tag" string; failed lookups are stored as empty lists too, so each tag
     * is resolved at most once per screen instance.
     */
    private final Map<String, List<ItemStack>> tagItemStackCache = new HashMap<>();

    /**
     * Non-null exactly while the objective context menu is open.
     */
    private Quest questForContextMenu = null;

    /**
     * Context menu buttons are real widgets, but render draws them last outside the panel clip and
     * mouseClicked offers clicks to them before anything else.
     */
    private final List<Button> contextMenuButtons = new ArrayList<>();

    /**
     * Set by a panel drag so onClose writes the width to config only when it changed.
     */
    private boolean panelWidthChanged = false;

    private boolean isDraggingMap = false;

    /**
     * A zero image size leaves no container frame area; the screen draws everything over the full
     * window.
     */
    public QuestScreen(QuestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 0;
        this.imageHeight = 0;
    }

    @Override
    protected void init() {
        super.init();

        // The width comes from config each time init runs, replacing any unsaved drag width.
        this.chapterPanelWidth = ModConfigs.PANEL_WIDTH.get();

        this.scrollY = 0;

        // Restores the chapter chosen last time by id; if that id no longer exists, or none was
        // stored, the first chapter is used. An already selected chapter is kept.
        if (selectedChapter == null && !this.menu.chapters.isEmpty()) {
            String lastChapterId = ClientQuestData.lastSelectedChapterId;
            if (lastChapterId != null) {
                selectedChapter = this.menu.chapters.stream()
                        .filter(c -> c.id.equals(lastChapterId))
                        .findFirst()
                        .orElse(this.menu.chapters.get(0));
            } else {
                selectedChapter = this.menu.chapters.get(0);
            }
        }

        // Null-safe: with no chapters the camera keeps its current values.
        loadCameraStateForChapter(selectedChapter);
        rebuildWidgets();
    }

    /**
     * Called after a full data refresh. It returns to view mode, dropping any quest under edit,
     * and looks the selected chapter up again by id, falling back to the first chapter, or null
     * when there are none.
     */
    public void onFullSync() {
        this.currentMode = Mode.VIEW;
        this.editingQuest = null;
        this.isPickingDependency = false;
        // The old id is captured before selectedChapter is replaced so the fallback case can be
        // recognised below.
        String selectedChapterId = this.selectedChapter != null ? this.selectedChapter.id : null;
        if (selectedChapterId != null) {
            this.selectedChapter = this.menu.chapters.stream()
                    .filter(c -> Objects.equals(c.id, selectedChapterId))
                    .findFirst()
                    .orElse(!this.menu.chapters.isEmpty() ? this.menu.chapters.get(0) : null);
        } else if (!this.menu.chapters.isEmpty()) {
            this.selectedChapter = this.menu.chapters.get(0);
        }
        // A fallback chapter shows its own camera, as when it is picked from the list.
        if (this.selectedChapter != null && !this.selectedChapter.id.equals(selectedChapterId)) loadCameraStateForChapter(this.selectedChapter);
        rebuildWidgets();
    }

    /**
     * Discards every widget and builds the panel for the current mode, so any widget reference
     * held in a field is replaced; anything typed must already be in a draft field or in
     * editingQuest.
     */
    public void rebuildWidgets() {
        this.clearWidgets();

        switch (currentMode) {
            case VIEW, ADD_CHAPTER, EDIT_CHAPTER -> buildChapterPanel();
            case EDIT_QUEST -> buildQuestEditorPanel();
        }
    }

    /**
     * Lays the chapter list out top to bottom from y = 40 in content coordinates, adding scrollY
     * only when a widget is placed; the title stays fixed at y = 20.
     */
    private void buildChapterPanel() {
        if (selectedChapter != null) {
            this.addRenderableWidget(new CenteredStaticTextWidget(20, chapterPanelWidth, Component.literal(selectedChapter.displayName)));
        }

        // All editing controls need both permission level 2 and the client edit mode flag.
        boolean hasPerms = minecraft != null && minecraft.player != null && minecraft.player.hasPermissions(2);
        int x = 10;
        int y = 40;
        int widgetWidth = chapterPanelWidth - 20;

        if (this.menu.chapters != null) {
            for (int i = 0; i < this.menu.chapters.size(); i++) {
                QuestChapter chapter = this.menu.chapters.get(i);
                int buttonX = x;
                int buttonWidth = widgetWidth;

                // Room for two 20 px arrow buttons with 2 px gaps: with widgetWidth 130 the
                // chapter button is 86 wide and the arrows sit at x + 88 and x + 110.
                if (hasPerms && ClientQuestData.isEditModeEnabled) {
                    buttonWidth -= 44;
                }

                var button = new ChapterButton(buttonX, y + (int) scrollY, buttonWidth, 20, chapter,
                        (btn) -> {
                            // The outgoing chapter's camera is stored before switching so every
                            // chapter keeps its own view.
                            saveCameraStateForChapter(this.selectedChapter);
                            this.selectedChapter = chapter;
                            ClientQuestData.lastSelectedChapterId = chapter.id;
                            loadCameraStateForChapter(chapter);
                            rebuildWidgets();
                        });

                // The current chapter's button is disabled, which marks it as selected and makes
                // clicking it a no-op.
                if (this.selectedChapter != null && Objects.equals(this.selectedChapter.id, chapter.id)) {
                    button.active = false;
                }

                this.addRenderableWidget(button);

                if (hasPerms && ClientQuestData.isEditModeEnabled) {
                    final int chapterIndex = i;
                    var upButton = Button.builder(Component.literal("▲"),
                                    btn -> Minecraft.getInstance().getConnection().send(new PacketHandler.ServerboundMoveChapterPacket(chapter.id, true)))
                            .bounds(x + buttonWidth + 2, y + (int) scrollY, 20, 20).build();
                    var downButton = Button.builder(Component.literal("▼"),
                                    btn -> Minecraft.getInstance().getConnection().send(new PacketHandler.ServerboundMoveChapterPacket(chapter.id, false)))
                            .bounds(x + buttonWidth + 24, y + (int) scrollY, 20, 20).build();
                    // The first chapter cannot move up and the last cannot move down; the packet
                    // carries only the id and direction, and the new order arrives from the
                    // server.
                    upButton.active = chapterIndex > 0;
                    downButton.active = chapterIndex < this.menu.chapters.size() - 1;

                    this.addRenderableWidget(upButton);
                    this.addRenderableWidget(downButton);
                }
                y += 22;
            }
        }

        y += 8;

        if (hasPerms && ClientQuestData.isEditModeEnabled) {
            if (currentMode == Mode.ADD_CHAPTER || currentMode == Mode.EDIT_CHAPTER) {
                buildChapterEditorPanel(x, y, widgetWidth);
                // Reserves 100 px for the editor, which itself uses three 22 px rows and a 20 px
                // button row.
                y += 100;
            } else {
                this.addRenderableWidget(Button.builder(Component.literal("+ Add Chapter"), (btn) -> {
                    this.currentMode = Mode.ADD_CHAPTER;
                    this.draftChapterName = "";
                    this.draftChapterIcon = "minecraft:book";
                    this.rebuildWidgets();
                }).bounds(x, y + (int) scrollY, widgetWidth, 20).build());
                y += 22;
                // The edit draft is filled from the selected chapter, so the button is enabled
                // only when one exists.
                var editButton = Button.builder(Component.literal("Edit Chapter"), (btn) -> {
                    this.chapterToEdit = this.selectedChapter;
                    this.draftChapterName = this.selectedChapter.displayName;
                    this.draftChapterIcon = this.selectedChapter.icon;
                    this.currentMode = Mode.EDIT_CHAPTER;
                    this.rebuildWidgets();
                }).bounds(x, y + (int) scrollY, widgetWidth, 20).build();
                editButton.active = this.selectedChapter != null;
                this.addRenderableWidget(editButton);
                y += 22;
                var deleteChapterButton = Button.builder(Component.literal("Delete Chapter").withStyle(ChatFormatting.RED), (btn) -> {
                    if (this.selectedChapter != null) {
                        Minecraft.getInstance().getConnection().send(new PacketHandler.ServerboundDeleteChapterPacket(this.selectedChapter.id));
                    }
                }).bounds(x, y + (int) scrollY, widgetWidth, 20).build();
                // Deleting is blocked when only one chapter is left.
                deleteChapterButton.active = this.selectedChapter != null && this.menu.chapters.size() > 1;
                this.addRenderableWidget(deleteChapterButton);
                y += 22;
            }
        }

        // Records the panel's total content height for scrolling and the scrollbar.
        this.leftPanelContentHeight = y;
    }

    /**
     * Fills the name and icon boxes from the draft fields, which the responders keep current, and
     * wires Save to send either an edit or a create packet.
     */
    private void buildChapterEditorPanel(int x, int y, int widgetWidth) {
        boolean isEditing = (currentMode == Mode.EDIT_CHAPTER);

        this.addRenderableWidget(new CenteredStaticTextWidget(y + (int) scrollY, chapterPanelWidth, Component.literal(isEditing ? "Edit Chapter" : "Add Chapter")));
        y += 22;

        this.chapterNameBox = new EditBox(font, x, y + (int) scrollY, widgetWidth, 20, Component.literal("Chapter Name"));
        this.chapterNameBox.setValue(draftChapterName);
        this.addRenderableWidget(this.chapterNameBox);
        y += 22;

        this.iconItemBox = new EditBox(font, x, y + (int) scrollY, widgetWidth, 20, Component.literal("e.g. minecraft:book"));
        this.iconItemBox.setMaxLength(128);
        this.iconItemBox.setValue(draftChapterIcon);
        this.addRenderableWidget(this.iconItemBox);
        y += 22;

        this.setInitialFocus(this.chapterNameBox);

        // Splits the row into two buttons with a 2 px gap: with widgetWidth 130 each is 64 wide
        // and Cancel starts at x + 66.
        int buttonWidth = (widgetWidth - 2) / 2;
        this.saveChapterButton = Button.builder(Component.literal("Save"), (btn) -> {
            // Save reads the drafts, not the boxes. A blank icon becomes minecraft:barrier, and a
            // new chapter's id is the lower-cased name with spaces as underscores, so "My Chapter"
            // gives "my_chapter". A blank name sends nothing and keeps the mode.
            String name = draftChapterName.trim();
            String icon = draftChapterIcon.trim();
            if (icon.isEmpty()) icon = "minecraft:barrier";
            if (!name.isEmpty()) {
                if (isEditing) {
                    Minecraft.getInstance().getConnection().send(new PacketHandler.ServerboundEditChapterPacket(chapterToEdit.id, name, icon));
                } else {
                    Minecraft.getInstance().getConnection().send(new PacketHandler.ServerboundCreateChapterPacket(name.toLowerCase().replace(" ", "_"), name, icon));
                }
                this.currentMode = Mode.VIEW;
            }
        }).bounds(x, y + (int) scrollY, buttonWidth, 20).build();
        this.addRenderableWidget(this.saveChapterButton);
        var cancelButton = Button.builder(Component.literal("Cancel"), (btn) -> {
            this.currentMode = Mode.VIEW;
            this.rebuildWidgets();
        }).bounds(x + buttonWidth + 2, y + (int) scrollY, buttonWidth, 20).build();
        this.addRenderableWidget(cancelButton);

        // The responders are attached after setValue, so filling the boxes triggers no validation;
        // each keystroke then updates the draft and re-checks the name.
        this.chapterNameBox.setResponder(s -> {
            this.draftChapterName = s;
            validateChapterName(s, isEditing ? this.chapterToEdit.id : null);
        });
        this.iconItemBox.setResponder(s -> this.draftChapterIcon = s);

        // One check on open so Save's state and tooltip match the draft; it must follow the
        // assignment of saveChapterButton, since validateChapterName returns early while that is
        // null.
        validateChapterName(this.draftChapterName, isEditing ? this.chapterToEdit.id : null);
    }

    /**
     * Short labels for the type-cycling button; any other type shows "???".
     */
    private String getObjectiveButtonLabel(String objectiveType) {
        return switch (objectiveType) {
            case "ITEM_SUBMIT" -> "Collect";
            case "BLOCK_BREAK" -> "Break";
            case "MOB_KILL" -> "Kill";
            case "BIOME_VISIT" -> "Visit";
            case "DIMENSION_VISIT" -> "Enter";
            default -> "???";
        };
    }

    /**
     * Placeholder text shown in the objective's ID box for each type.
     */
    private String getObjectivePlaceholder(String objectiveType) {
        return switch (objectiveType) {
            case "ITEM_SUBMIT" -> "Item/Tag ID";
            case "BLOCK_BREAK" -> "Block/Tag ID";
            case "MOB_KILL" -> "Mob ID";
            case "BIOME_VISIT" -> "Biome ID";
            case "DIMENSION_VISIT" -> "Dimension ID";
            default -> "ID...";
        };
    }

    /**
     * Compares trimmed text case-insensitively with every chapter name except the chapter whose id
     * equals ignoreId, so "  Nether " clashes with an existing "nether" but an edited chapter
     * never clashes with itself.
     */
    private void validateChapterName(String text, @Nullable String ignoreId) {
        if (saveChapterButton == null) return;
        boolean isDuplicate = this.menu.chapters.stream()
                .anyMatch(c -> !Objects.equals(c.id, ignoreId) && c.displayName.equalsIgnoreCase(text.trim()));
        boolean isEmpty = text.trim().isEmpty();
        saveChapterButton.active = !isDuplicate && !isEmpty;
        if (isDuplicate) {
            saveChapterButton.setTooltip(Tooltip.create(Component.literal("This chapter name already exists!").withStyle(ChatFormatting.RED)));
        } else if (isEmpty) {
            saveChapterButton.setTooltip(Tooltip.create(Component.literal("Name cannot be empty.").withStyle(ChatFormatting.RED)));
        } else {
            saveChapterButton.setTooltip(null);
        }
    }

    /**
     * Requires editingQuest to be set, since its fields fill the boxes. Unlike the chapter panel,
     * the title here scrolls with the content.
     */
    private void buildQuestEditorPanel() {
        this.addRenderableWidget(new CenteredStaticTextWidget(20 + (int) scrollY, chapterPanelWidth, Component.literal("Quest Editor")));
        int x = 10;
        int y = 40;
        int widgetWidth = chapterPanelWidth - 20;

        this.addRenderableWidget(new StaticTextWidget(x, y + (int) scrollY, widgetWidth, 20, Component.literal("Quest Name")));
        y += 12;
        questNameBox = new EditBox(font, x, y + (int) scrollY, widgetWidth, 20, Component.empty());
        questNameBox.setValue(editingQuest.displayName);
        // Writes the name into editingQuest at once, so the map tooltip and duplicate check follow
        // each keystroke.
        questNameBox.setResponder(s -> {
            if (editingQuest != null) editingQuest.displayName = s;
            validateQuestName(s);
        });
        this.addRenderableWidget(questNameBox);
        y += 22;

        this.addRenderableWidget(new StaticTextWidget(x, y + (int) scrollY, widgetWidth, 20, Component.literal("Quest Description")));
        y += 12;
        // A 60 px tall box; the y step of 62 below leaves a 2 px gap.
        questDescriptionBox = MultiLineEditBox.builder().setX(x).setY(y + (int) scrollY).setPlaceholder(Component.literal("Enter quest description... Use Enter for a new line.")).build(font, widgetWidth, 60, Component.empty());
        questDescriptionBox.setCharacterLimit(512);
        questDescriptionBox.setValue(editingQuest.description != null ? editingQuest.description : "");
        questDescriptionBox.setValueListener(s -> {
            if (editingQuest != null) {
                editingQuest.description = s;
            }
        });
        this.addRenderableWidget(questDescriptionBox);
        y += 62;

        this.addRenderableWidget(new StaticTextWidget(x, y + (int) scrollY, widgetWidth, 20, Component.literal("Icon (ID / #tag)")));
        y += 12;
        this.iconItemBox = new EditBox(font, x, y + (int) scrollY, widgetWidth, 20, Component.literal("e.g. minecraft:diamond_sword"));
        // A quest without an icon shows minecraft:book in the box, though editingQuest.icon stays
        // null until the box is edited.
        iconItemBox.setValue(editingQuest.icon != null ? editingQuest.icon : "minecraft:book");
        iconItemBox.setResponder(s -> {
            if (editingQuest != null) {
                editingQuest.icon = s;
            }
        });
        this.addRenderableWidget(iconItemBox);
        y += 22;

        this.addRenderableWidget(new StaticTextWidget(x, y + (int) scrollY, widgetWidth, 20, Component.literal("Objectives")));
        y += 12;
        this.objectiveItemBoxes = new ArrayList<>();
        this.objectiveAmountBoxes = new ArrayList<>();

        // One row per objective: type button on the left, remove button at the right edge, amount
        // box left of it, and the ID box filling the rest. With x 10 and widgetWidth 130 the right
        // edge is 140, remove sits at 120, amount at 83 and the ID box at 52 with width 29.
        for (int i = 0; i < editingQuest.objectives.size(); i++) {
            final int currentIndex = i;
            Quest.Objective objective = editingQuest.objectives.get(i);
            // A missing type is treated as ITEM_SUBMIT for the label, placeholder and layout.
            String objectiveType = (objective.type != null) ? objective.type : "ITEM_SUBMIT";

            int margin = 2;
            int typeButtonWidth = 40;
            int amountBoxWidth = 35;
            int importButtonWidth = 50;
            int removeButtonWidth = 20;
            int rightEdge = x + widgetWidth;

            // Sets the objective to the type after the one this row was built with; the rebuild
            // then changes the label, placeholder, amount visibility and the extra ITEM_SUBMIT
            // row.
            var typeButton = Button.builder(Component.literal(getObjectiveButtonLabel(objectiveType)), (btn) -> {
                if (editingQuest == null) return;
                int currentTypeIndex = OBJECTIVE_TYPES.indexOf(objectiveType);
                int nextTypeIndex = (currentTypeIndex + 1) % OBJECTIVE_TYPES.size();
                editingQuest.objectives.get(currentIndex).type = OBJECTIVE_TYPES.get(nextTypeIndex);
                rebuildWidgets();
            }).bounds(x, y + (int) scrollY, typeButtonWidth, 20).build();
            this.addRenderableWidget(typeButton);

            int removeObjButtonX = rightEdge - removeButtonWidth;
            int amountBoxX = removeObjButtonX - margin - amountBoxWidth;
            int objItemBoxX = x + typeButtonWidth + margin;
            int objItemBoxWidth = amountBoxX - margin - objItemBoxX;

            var objItemBox = new EditBox(font, objItemBoxX, y + (int) scrollY, objItemBoxWidth, 20, Component.literal(getObjectivePlaceholder(objectiveType)));
            objItemBox.setValue(objective.item);
            objItemBox.setMaxLength(128);
            // Responders index by currentIndex; that stays valid because every add or remove of a
            // row rebuilds the panel.
            objItemBox.setResponder(s -> {
                if (editingQuest != null) editingQuest.objectives.get(currentIndex).item = s;
            });
            this.addRenderableWidget(objItemBox);
            this.objectiveItemBoxes.add(objItemBox);

            var objAmountBox = new EditBox(font, amountBoxX, y + (int) scrollY, amountBoxWidth, 20, Component.empty());
            objAmountBox.setValue(String.valueOf(objective.amount));
            // Only digits get in, so parsing can fail only on overflow, in which case the previous
            // amount is kept. An empty box stores 0, and saveEditingQuest drops such objectives.
            objAmountBox.setFilter(s -> s.matches("[0-9]*"));
            objAmountBox.setResponder(s -> {
                if (editingQuest != null) {
                    try {
                        editingQuest.objectives.get(currentIndex).amount = s.isEmpty() ? 0 : Integer.parseInt(s);
                    } catch (NumberFormatException ignored) {
                    }
                }
            });
            this.addRenderableWidget(objAmountBox);
            this.objectiveAmountBoxes.add(objAmountBox);

            // Visit objectives have no count, so their amount box is hidden but still built and
            // still holds its value.
            objAmountBox.setVisible(!"BIOME_VISIT".equals(objectiveType) && !"DIMENSION_VISIT".equals(objectiveType));

            var removeObjButton = Button.builder(Component.literal("-"), (btn) -> {
                if (editingQuest != null) {
                    editingQuest.objectives.remove(currentIndex);
                    rebuildWidgets();
                }
            }).bounds(removeObjButtonX, y + (int) scrollY, removeButtonWidth, 20).build();
            this.addRenderableWidget(removeObjButton);

            y += 22;

            // ITEM_SUBMIT objectives get a second row with the consume checkbox, an NBT box and an
            // Import button.
            if ("ITEM_SUBMIT".equals(objectiveType)) {
                var consumeCheckbox = Checkbox.builder(Component.literal("Consume"), font)
                        .pos(x, y + (int) scrollY)
                        .selected(objective.consume)
                        .onValueChange((box, isSelected) -> {
                            // objective is the same object as
                            // editingQuest.objectives.get(currentIndex), so the flag lands in the
                            // copy being edited.
                            if (editingQuest != null) objective.consume = isSelected;
                        })
                        .build();
                this.addRenderableWidget(consumeCheckbox);

                // Approximates the checkbox width as its label width plus 24 px, and starts the
                // NBT box just after it.
                int consumeCheckboxWidth = font.width(consumeCheckbox.getMessage()) + 24;

                int importObjButtonX = rightEdge - importButtonWidth;
                int objNbtBoxX = x + consumeCheckboxWidth + margin;
                int objNbtBoxWidth = importObjButtonX - margin - objNbtBoxX;

                var nbtBox = new EditBox(font, objNbtBoxX, y + (int) scrollY, objNbtBoxWidth, 20, Component.literal("NBT..."));
                nbtBox.setMaxLength(2048);
                nbtBox.setValue(objective.nbt != null ? objective.nbt : "");
                nbtBox.setResponder(s -> {
                    // Clearing the box stores null rather than an empty string.
                    if (editingQuest != null) objective.nbt = s.isBlank() ? null : s;
                });
                this.addRenderableWidget(nbtBox);
                // Added to this list only so keyPressed sees it as a text box when focused.
                this.objectiveItemBoxes.add(nbtBox);

                var importObjButton = Button.builder(Component.literal("Import"), (btn) -> {
                    // Replaces the objective's item and NBT with the main-hand item and rebuilds
                    // the panel.
                    importHeldItemNBT(editingQuest.objectives.get(currentIndex));
                }).bounds(importObjButtonX, y + (int) scrollY, importButtonWidth, 20).build();
                this.addRenderableWidget(importObjButton);

                y += 24;
            }
        }

        // New objectives default to submitting one minecraft:stone.
        var addObjectiveButton = Button.builder(Component.literal("+ Add Objective"), (btn) -> {
            if (editingQuest == null) return;
            var newObjective = new Quest.Objective();
            newObjective.type = "ITEM_SUBMIT";
            newObjective.item = "minecraft:stone";
            newObjective.amount = 1;
            editingQuest.objectives.add(newObjective);
            rebuildWidgets();
        }).bounds(x, y + (int) scrollY, widgetWidth, 20).build();
        this.addRenderableWidget(addObjectiveButton);
        y += 22;

        this.addRenderableWidget(new StaticTextWidget(x, y + (int) scrollY, widgetWidth, 20, Component.literal("Rewards")));
        y += 12;
        this.rewardItemBoxes = new ArrayList<>();
        this.rewardAmountBoxes = new ArrayList<>();

        // Reward rows put the remove button at the right edge with Import and the amount box to
        // its left. With x 10 and widgetWidth 130: remove at 120, Import at 68, amount at 31, and
        // the item box from 10 with width 19. A full-width NBT box follows on the next row.
        for (int i = 0; i < editingQuest.rewards.size(); i++) {
            final int currentIndex = i;
            Quest.Reward reward = editingQuest.rewards.get(i);

            int margin = 2;
            int amountBoxWidth = 35;
            int importButtonWidth = 50;
            int removeButtonWidth = 20;
            int rightEdge = x + widgetWidth;

            int removeRewardButtonX = rightEdge - removeButtonWidth;
            int importButtonX = removeRewardButtonX - margin - importButtonWidth;
            int rewardAmountBoxX = importButtonX - margin - amountBoxWidth;
            int rewardItemBoxX = x;
            int rewardItemBoxWidth = rewardAmountBoxX - margin - rewardItemBoxX;

            var rewardItemBox = new EditBox(font, rewardItemBoxX, y + (int) scrollY, rewardItemBoxWidth, 20, Component.literal("Item ID"));
            rewardItemBox.setValue(reward.item);
            rewardItemBox.setMaxLength(128);
            rewardItemBox.setResponder(s -> {
                if (editingQuest != null) editingQuest.rewards.get(currentIndex).item = s;
            });
            this.addRenderableWidget(rewardItemBox);
            this.rewardItemBoxes.add(rewardItemBox);

            var rewardAmountBox = new EditBox(font, rewardAmountBoxX, y + (int) scrollY, amountBoxWidth, 20, Component.literal("Qty"));
            rewardAmountBox.setValue(String.valueOf(reward.amount));
            rewardAmountBox.setFilter(s -> s.matches("[0-9]*"));
            rewardAmountBox.setResponder(s -> {
                if (editingQuest != null) {
                    try {
                        // Unlike objectives, an empty reward amount stores 1.
                        editingQuest.rewards.get(currentIndex).amount = s.isEmpty() ? 1 : Integer.parseInt(s);
                    } catch (NumberFormatException ignored) {
                    }
                }
            });
            this.addRenderableWidget(rewardAmountBox);
            this.rewardAmountBoxes.add(rewardAmountBox);

            var importButton = Button.builder(Component.literal("Import"), (btn) -> {
                importHeldItemNBT(editingQuest.rewards.get(currentIndex));
            }).bounds(importButtonX, y + (int) scrollY, importButtonWidth, 20).build();
            this.addRenderableWidget(importButton);

            var removeRewardButton = Button.builder(Component.literal("-"), (btn) -> {
                if (editingQuest != null) {
                    editingQuest.rewards.remove(currentIndex);
                    rebuildWidgets();
                }
            }).bounds(removeRewardButtonX, y + (int) scrollY, removeButtonWidth, 20).build();
            this.addRenderableWidget(removeRewardButton);

            y += 22;

            var nbtBox = new EditBox(font, x, y + (int) scrollY, widgetWidth, 20, Component.literal("NBT (auto-filled by Import)"));
            nbtBox.setMaxLength(2048);
            nbtBox.setValue(reward.nbt != null ? reward.nbt : "");
            nbtBox.setResponder(s -> {
                if (editingQuest != null) reward.nbt = s.isBlank() ? null : s;
            });
            this.addRenderableWidget(nbtBox);
            this.rewardItemBoxes.add(nbtBox);

            y += 24;
        }

        var addRewardButton = Button.builder(Component.literal("+ Add Reward"), (btn) -> {
            if (editingQuest == null) return;
            var newReward = new Quest.Reward();
            newReward.type = "ITEM";
            newReward.item = "minecraft:emerald";
            newReward.amount = 1;
            editingQuest.rewards.add(newReward);
            rebuildWidgets();
        }).bounds(x, y + (int) scrollY, widgetWidth, 20).build();
        this.addRenderableWidget(addRewardButton);
        // 30 instead of 22 leaves an extra 8 px gap before the action buttons.
        y += 30;

        // Only toggles the flag; mouseClicked does the picking and drawQuestIcon recolours
        // candidate borders meanwhile.
        this.addRenderableWidget(Button.builder(Component.literal("Select Dependency"), (btn) -> {
            isPickingDependency = !isPickingDependency;
        }).bounds(x, y + (int) scrollY, widgetWidth, 20).build());
        y += 22;

        saveQuestButton = Button.builder(Component.literal("Save"), (btn) -> {
            saveEditingQuest();
        }).bounds(x, y + (int) scrollY, widgetWidth, 20).build();
        this.addRenderableWidget(saveQuestButton);
        y += 22;

        // Sends the chapter id and the edited quest's id, then leaves the editor at once without
        // waiting for the server.
        this.addRenderableWidget(Button.builder(Component.literal("Delete Quest").withStyle(ChatFormatting.RED), (btn) -> {
            if (editingQuest != null && selectedChapter != null) {
                Minecraft.getInstance().getConnection().send(new PacketHandler.ServerboundDeleteQuestPacket(selectedChapter.id, editingQuest.id));
                this.currentMode = Mode.VIEW;
                this.editingQuest = null;
                this.scrollY = 0;
                this.rebuildWidgets();
            }
        }).bounds(x, y + (int) scrollY, widgetWidth, 20).build());
        y += 22;

        // Dropping editingQuest discards every change, since only the copy was edited.
        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), (btn) -> {
            this.currentMode = Mode.VIEW;
            this.editingQuest = null;
            this.scrollY = 0;
            this.rebuildWidgets();
        }).bounds(x, y + (int) scrollY, widgetWidth, 20).build());
        y += 22;

        // Runs after saveQuestButton is assigned, because validateQuestName returns early while it
        // is null.
        validateQuestName(questNameBox.getValue());

        this.leftPanelContentHeight = y;
    }

    /**
     * Accepts a Reward or an Objective and sets its item to the main-hand item's registry id. The
     * stack's component patch, which holds only changes from the item's defaults, is encoded to
     * NBT with registry-aware ops; an empty patch or a failed encode stores null NBT, the failure
     * being logged. An empty hand changes nothing.
     */
    private void importHeldItemNBT(Object data) {
        if (this.minecraft == null || this.minecraft.player == null) return;
        ItemStack heldItem = this.minecraft.player.getMainHandItem();
        if (heldItem.isEmpty()) return;

        var itemId = BuiltInRegistries.ITEM.getKey(heldItem.getItem());
        DataComponentPatch patch = heldItem.getComponentsPatch();
        String nbtString = null;

        if (!patch.isEmpty()) {
            RegistryAccess registryAccess = this.minecraft.player.level().registryAccess();
            RegistryOps<Tag> ops = registryAccess.createSerializationContext(NbtOps.INSTANCE);
            DataResult<Tag> result = DataComponentPatch.CODEC.encodeStart(ops, patch);

            Optional<Tag> tagOptional = result.result();
            if (tagOptional.isPresent()) {
                nbtString = tagOptional.get().toString();
            } else {
                result.error().ifPresent(error -> QuestMod.LOGGER.error("Failed to serialize components: {}", error.message()));
            }
        }

        if (data instanceof Quest.Reward reward) {
            reward.item = itemId.toString();
            reward.nbt = nbtString;
        } else if (data instanceof Quest.Objective objective) {
            objective.item = itemId.toString();
            objective.nbt = nbtString;
        }

        rebuildWidgets();
    }

    /**
     * A draft, recognised by the new_quest_ id prefix, is compared with every quest in the
     * chapter; an existing quest skips its own id. Matching is trimmed and case-insensitive, and
     * Save gets the matching tooltip.
     */
    private void validateQuestName(String text) {
        if (saveQuestButton == null || editingQuest == null || selectedChapter == null) return;
        boolean isDuplicate;
        if (editingQuest.id.startsWith("new_quest_")) {
            isDuplicate = selectedChapter.quests.stream().anyMatch(q -> q.displayName.equalsIgnoreCase(text.trim()));
        } else {
            isDuplicate = selectedChapter.quests.stream().anyMatch(q -> !q.id.equals(editingQuest.id) && q.displayName.equalsIgnoreCase(text.trim()));
        }
        boolean isEmpty = text.trim().isEmpty();
        saveQuestButton.active = !isDuplicate && !isEmpty;
        if (isDuplicate) {
            saveQuestButton.setTooltip(Tooltip.create(Component.literal("A quest with this name already exists in this chapter!").withStyle(ChatFormatting.RED)));
        } else if (isEmpty) {
            saveQuestButton.setTooltip(Tooltip.create(Component.literal("Name cannot be empty.").withStyle(ChatFormatting.RED)));
        } else {
            saveQuestButton.setTooltip(null);
        }
    }

    /**
     * Drops objectives and rewards with a blank item or an amount of 0 or less, then sends the
     * quest whether it is new or edited. A selected chapter is required. If sending throws, the
     * error is logged and the editor stays open.
     */
    private void saveEditingQuest() {
        if (editingQuest == null) {
            return;
        }

        editingQuest.objectives.removeIf(obj -> obj.item == null || obj.item.trim().isEmpty() || obj.amount <= 0);
        editingQuest.rewards.removeIf(rew -> rew.item == null || rew.item.trim().isEmpty() || rew.amount <= 0);

        try {
            var packet = new PacketHandler.ServerboundCreateQuestPacket(selectedChapter.id, editingQuest);

            Minecraft.getInstance().getConnection().send(packet);

            currentMode = Mode.VIEW;
            editingQuest = null;
            scrollY = 0;
            rebuildWidgets();
        } catch (Exception e) {
            QuestMod.LOGGER.error("Nie udało się wysłać pakietu zapisu zadania", e);
        }
    }

    /**
     * Order matters here: open context menu buttons get the click first, any other click closes
     * that menu, then come right-click lookups on the map, the resize handle, and finally
     * mode-specific map actions before the default handling.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();

        this.lastMouseX = mouseX;
        this.lastMouseY = mouseY;

        for (Button menuButton : contextMenuButtons) {
            if (menuButton.mouseClicked(event, isDoubleClick)) {
                return true;
            }
        }
        if (questForContextMenu != null) {
            closeObjectiveContextMenu();
        }

        // A right-click on a quest looks at its ITEM_SUBMIT and BLOCK_BREAK objectives: one opens
        // it in JEI directly when JEI is loaded, several open a menu, and none does nothing. The
        // click is consumed in every case.
        if (currentMode == Mode.VIEW && button == 1 && mouseX > chapterPanelWidth) {
            Quest hoveredQuest = findQuestAt(mouseX, mouseY);
            if (hoveredQuest != null && hoveredQuest.objectives != null) {
                List<Quest.Objective> compatibleObjectives = hoveredQuest.objectives.stream()
                        .filter(obj -> "ITEM_SUBMIT".equals(obj.type) || "BLOCK_BREAK".equals(obj.type))
                        .collect(Collectors.toList());

                if (compatibleObjectives.size() == 1) {
                    if (ModList.get().isLoaded("jei")) {
                        JeiCompat.showJeiForObjective(compatibleObjectives.get(0));
                    }
                } else if (compatibleObjectives.size() > 1) {
                    this.questForContextMenu = hoveredQuest;
                    calculateAndSetContextMenuPosition(mouseX, mouseY);
                    openObjectiveContextMenu(hoveredQuest);
                }
                return true;
            }
        }

        // Checked before map actions, so a click on the handle never reaches the map.
        double handleX = this.chapterPanelWidth - 2.0;
        if (mouseX >= handleX && mouseX < handleX + RESIZE_HANDLE_WIDTH) {
            this.isResizingPanel = true;
            return true;
        }

        if (mouseX > chapterPanelWidth) {
            // A click on another quest toggles it as a dependency if that creates no cycle, and
            // ends picking even when the toggle is refused. A click on empty map or on the edited
            // quest leaves picking on.
            if (currentMode == Mode.EDIT_QUEST && isPickingDependency) {
                Quest clickedQuest = findQuestAt(mouseX, mouseY);
                if (clickedQuest != null && !clickedQuest.id.equals(editingQuest.id)) {
                    if (isDependencyAllowed(this.editingQuest, clickedQuest)) {
                        if (editingQuest.dependencies.contains(clickedQuest.id)) {
                            editingQuest.dependencies.remove(clickedQuest.id);
                        } else {
                            editingQuest.dependencies.add(clickedQuest.id);
                        }
                    }
                    isPickingDependency = false;
                    return true;
                }

            } else if (minecraft != null && minecraft.player != null && minecraft.player.hasPermissions(2) && ClientQuestData.isEditModeEnabled) {
                Quest clickedQuest = findQuestAt(mouseX, mouseY);
                // A right-click on an empty cell opens a draft there. The cell is found with floor
                // so negative positions round down: with camX 200 and zoom 1, mouseX 290 gives
                // floor(2.25) = 2 and mouseX 190 gives floor(-0.25) = -1.
                if (button == 1 && clickedQuest == null && selectedChapter != null) {
                    float effectiveGridSize = GRID_SIZE * zoom;
                    int gridX = (int) Math.floor((mouseX - camX) / effectiveGridSize);
                    int gridY = (int) Math.floor((mouseY - camY) / effectiveGridSize);
                    boolean isTargetCellOccupied = selectedChapter.quests.stream().anyMatch(q -> q.x == gridX && q.y == gridY);
                    if (!isTargetCellOccupied) {
                        editingQuest = createNewDraftQuest(gridX, gridY);
                        currentMode = Mode.EDIT_QUEST;
                        rebuildWidgets();
                        return true;
                    }
                } else if (button == 0 && clickedQuest != null) {
                    // editingQuest is a deep copy, so Cancel leaves the chapter's quest as it was.
                    // The map draws the copy in its place, so each keystroke shows at once.
                    editingQuest = GSON.fromJson(GSON.toJson(clickedQuest), Quest.class);
                    currentMode = Mode.EDIT_QUEST;
                    this.scrollY = 0;
                    rebuildWidgets();
                    return true;
                }
            } else if (button == 0) {
                Quest clickedQuest = findQuestAt(mouseX, mouseY);
                if (clickedQuest != null) {
                    // Without edit rights, a left click on a claimable quest asks the server to
                    // claim its rewards; other quests fall through.
                    if (this.menu.claimableQuests.contains(clickedQuest.id)) {
                        Minecraft.getInstance().getConnection().send(new PacketHandler.ServerboundClaimRewardPacket(clickedQuest.id));
                        return true;
                    }
                }
            }
        }

        return super.mouseClicked(event, isDoubleClick);
    }

    /**
     * Puts the menu to the right of the hover tooltip: mouse x 100 and a 120 px tooltip give 100 +
     * 12 + 120 + 5 = 237. If 237 + 150 exceeds the screen width, the menu moves left of the cursor
     * to 100 - 12 - 150 = -62. The top is 12 px above the cursor.
     */
    private void calculateAndSetContextMenuPosition(double mouseX, double mouseY) {
        List<ClientTooltipComponent> tooltipLines = getTooltipLinesForQuest(this.questForContextMenu);
        int tooltipWidth = 0;
        for (ClientTooltipComponent line : tooltipLines) {
            tooltipWidth = Math.max(tooltipWidth, line.getWidth(this.font));
        }

        int menuWidth = 150;
        this.contextMenuX = (int) mouseX + 12 + tooltipWidth + 5;
        this.contextMenuY = (int) mouseY - 12;

        if (this.contextMenuX + menuWidth > this.width) {
            this.contextMenuX = (int) mouseX - 12 - menuWidth;
        }
    }

    /**
     * Adds one 150 px button per ITEM_SUBMIT or BLOCK_BREAK objective, stacked 22 px apart; an ID
     * longer than 20 characters keeps its first 17 and gains "...", so labels stay at most 20
     * characters.
     */
    private void openObjectiveContextMenu(Quest quest) {
        List<Quest.Objective> objectives = quest.objectives.stream()
                .filter(obj -> "ITEM_SUBMIT".equals(obj.type) || "BLOCK_BREAK".equals(obj.type))
                .collect(Collectors.toList());

        int currentY = this.contextMenuY;

        for (Quest.Objective objective : objectives) {
            String itemText = objective.item.length() > 20 ? objective.item.substring(0, 17) + "..." : objective.item;
            Component buttonText = Component.literal("Show: ").append(itemText);

            Button button = new ContextMenuButton(this.contextMenuX, currentY, 150, 20, buttonText, (btn) -> {
                if (ModList.get().isLoaded("jei")) {
                    JeiCompat.showJeiForObjective(objective);
                }
                closeObjectiveContextMenu();
            });

            this.contextMenuButtons.add(button);
            this.addRenderableWidget(button);
            currentY += 22;
        }
    }

    /**
     * Removes the buttons from the screen as well as from the list, so they stop taking clicks and
     * rendering.
     */
    private void closeObjectiveContextMenu() {
        if (!this.contextMenuButtons.isEmpty()) {
            this.contextMenuButtons.forEach(this::removeWidget);
            this.contextMenuButtons.clear();
        }
        this.questForContextMenu = null;
    }

    // A dependency is rejected if it would create a cycle in the dependency graph.
    private boolean isDependencyAllowed(Quest sourceQuest, Quest potentialDependency) {
        if (sourceQuest.id.equals(potentialDependency.id)) {
            return false;
        }

        // Adding potentialDependency to sourceQuest closes a cycle exactly when sourceQuest is
        // already reachable from potentialDependency: if B depends on A, canReach(B, A) is true
        // and A may not depend on B.
        return !canReach(potentialDependency, sourceQuest, new ArrayList<>());
    }

    /**
     * Depth-first search along dependency ids, looking quests up only in the selected chapter, so
     * ids from elsewhere are skipped. Each branch gets its own copy of visited, which stops loops
     * along one path but lets shared sub-chains be walked again.
     */
    private boolean canReach(Quest startNode, Quest targetNode, List<String> visited) {
        if (visited.contains(startNode.id)) {
            return false;
        }
        visited.add(startNode.id);

        for (String depId : startNode.dependencies) {
            if (depId.equals(targetNode.id)) {
                return true;
            }
            Quest dependencyQuest = selectedChapter.quests.stream()
                    .filter(q -> q.id.equals(depId))
                    .findFirst()
                    .orElse(null);
            if (dependencyQuest != null) {
                if (canReach(dependencyQuest, targetNode, new ArrayList<>(visited))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Releasing the left button ends both a panel resize and a map drag.
        if (event.button() == 0) {
            isResizingPanel = false;
            this.isDraggingMap = false;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double mouseX, double mouseY) {
        // When ClientQuestData asks for it, the first drag event only resets the anchor, so the
        // map does not jump by the distance since the last stored position.
        if (ClientQuestData.ignoreFirstDrag) {
            this.lastMouseX = event.x();
            this.lastMouseY = event.y();
            ClientQuestData.ignoreFirstDrag = false;
            return true;
        }

        double currentMouseX = event.x();
        double currentMouseY = event.y();

        if (isResizingPanel) {
            // The panel follows the cursor within the config limits and rebuilds on every move so
            // widgets match the new width.
            this.chapterPanelWidth = Mth.clamp((int) currentMouseX, ModConfigs.MIN_PANEL_WIDTH, ModConfigs.MAX_PANEL_WIDTH);
            panelWidthChanged = true;
            rebuildWidgets();
            return true;
        }

        if (event.button() == 0) {
            this.isDraggingMap = true;
        }

        // Pans by the cursor's movement since the last event: moving from x 200 to 215 adds 15 to
        // camX.
        if (this.isDraggingMap) {
            double deltaX = currentMouseX - this.lastMouseX;
            double deltaY = currentMouseY - this.lastMouseY;
            this.camX += deltaX;
            this.camY += deltaY;
            this.lastMouseX = currentMouseX;
            this.lastMouseY = currentMouseY;
            return true;
        }
        return super.mouseDragged(event, mouseX, mouseY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Widgets under the cursor, such as the description box, get the wheel first.
        for (var child : this.children()) {
            if (child.isMouseOver(mouseX, mouseY)) {
                boolean wasScrollHandledByChild = child.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
                if (wasScrollHandledByChild) {
                    return true;
                }
            }
        }

        if (mouseX < chapterPanelWidth) {
            // Allows scrolling only when content is taller than the visible area below the 40 px
            // top: content 500 on a 300 px screen gives maxScroll 240, so scrollY stays within
            // -240 to 0 and moves 10 px per wheel step.
            float maxScroll = Math.max(0, leftPanelContentHeight - (this.height - 40));
            if (maxScroll > 0) {
                this.scrollY += (float) scrollY * 10;
                this.scrollY = Mth.clamp(this.scrollY, -maxScroll, 0);
                this.rebuildWidgets();
                return true;
            }
        } else {
            // Zooms by 10% per step and keeps the world point under the cursor fixed. With zoom 1,
            // camX 100 and mouseX 300 the world x is 200; zooming to 1.1 gives camX = 300 - 220 =
            // 80. When the limit leaves zoom unchanged, the event is not consumed.
            float zoomFactor = (scrollY > 0) ? 1.1f : 0.9f;
            float newZoom = this.zoom * zoomFactor;
            newZoom = Math.max(0.2f, Math.min(newZoom, 2.0f));
            if (newZoom != this.zoom) {
                double worldMouseX = (mouseX - this.camX) / this.zoom;
                double worldMouseY = (mouseY - this.camY) / this.zoom;
                this.zoom = newZoom;
                this.camX = mouseX - (worldMouseX * this.zoom);
                this.camY = mouseY - (worldMouseY * this.zoom);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Covers the whole window, since the container has no image area of its own.
        guiGraphics.fill(0, 0, this.width, this.height, 0x80101010);
    }

    private void renderGridAndQuests(GuiGraphics guiGraphics) {
        float effectiveGridSize = GRID_SIZE * zoom;
        int gridColor = 0x10FFFFFF;

        // Grid lines start at the panel edge: with panel 150, camX 300 and cell 40, floor(-150 /
        // 40) = -4 puts the first line at x 140, which the scissor in render hides under the
        // panel.
        int startX = (int) Math.floor((this.chapterPanelWidth - this.camX) / effectiveGridSize);
        int endX = (int) Math.ceil((this.width - this.camX) / effectiveGridSize);
        for (int i = startX; i < endX; i++) {
            int x = (int) (this.camX + i * effectiveGridSize);
            guiGraphics.vLine(x, 0, this.height, gridColor);
        }
        int startY = (int) Math.floor((0 - this.camY) / effectiveGridSize);
        int endY = (int) Math.ceil((this.height - this.camY) / effectiveGridSize);
        for (int i = startY; i < endY; i++) {
            int y = (int) (this.camY + i * effectiveGridSize);
            guiGraphics.hLine(chapterPanelWidth, this.width, y, gridColor);
        }

        // The quest under edit is drawn from the editor's copy, in place of the chapter's own; a
        // draft is drawn even though it is not in the chapter yet.
        List<Quest> questsToDraw = new ArrayList<>(selectedChapter.quests != null ? selectedChapter.quests : List.of());
        if (editingQuest != null) {
            questsToDraw.removeIf(q -> q.id.equals(editingQuest.id));
            questsToDraw.add(editingQuest);
        }

        // Arrows are drawn before icons so icons cover the line ends; both ends are looked up in
        // questsToDraw, so arrows follow the edited copy.
        for (Quest quest : questsToDraw) {
            if (quest.dependencies != null) {
                for (String depId : quest.dependencies) {
                    Quest dependencyQuest = questsToDraw.stream()
                            .filter(q -> q.id.equals(depId))
                            .findFirst()
                            .orElse(null);
                    if (dependencyQuest != null) {
                        drawSmartQuestLine(guiGraphics, dependencyQuest, quest);
                    }
                }
            }
        }

        for (Quest quest : questsToDraw) {
            drawQuestIcon(guiGraphics, quest);
        }
    }

    private void renderQuestTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Hover tooltips appear only in VIEW mode and only while a level is loaded.
        if (currentMode == Mode.VIEW && minecraft != null && minecraft.level != null) {
            Quest hoveredQuest = findQuestAt(mouseX, mouseY);
            if (hoveredQuest != null) {

                List<ClientTooltipComponent> tooltipComponents = getTooltipLinesForQuest(hoveredQuest);

                if (!tooltipComponents.isEmpty()) {
                    guiGraphics.renderTooltip(this.font, tooltipComponents, mouseX, mouseY, DefaultTooltipPositioner.INSTANCE, null);
                }
            }
        }
    }

    /**
     * The id uses the new_quest_ prefix that validateQuestName relies on to spot drafts, made
     * unique by the current time in milliseconds. Defaults are one stone objective and one diamond
     * reward.
     */
    private Quest createNewDraftQuest(int gridX, int gridY) {
        var quest = new Quest();
        quest.id = "new_quest_" + System.currentTimeMillis();
        quest.displayName = "New Quest";
        quest.icon = "minecraft:book";
        quest.x = gridX;
        quest.y = gridY;
        quest.dependencies = new ArrayList<>();
        quest.objectives = new ArrayList<>();
        var defaultObjective = new Quest.Objective();
        defaultObjective.item = "minecraft:stone";
        defaultObjective.amount = 1;
        defaultObjective.type = "ITEM_SUBMIT";
        quest.objectives.add(defaultObjective);
        quest.rewards = new ArrayList<>();
        var defaultReward = new Quest.Reward();
        defaultReward.type = "ITEM";
        defaultReward.item = "minecraft:diamond";
        defaultReward.amount = 1;
        quest.rewards.add(defaultReward);
        return quest;
    }

    /**
     * Uses the same geometry as drawQuestIcon with inclusive edges and returns the first match in
     * chapter order. Only the chapter's quests are tested, so a draft not yet in the chapter
     * cannot be clicked.
     */
    @Nullable
    public Quest findQuestAt(double mouseX, double mouseY) {
        if (selectedChapter == null || selectedChapter.quests == null) return null;
        float effectiveGridSize = GRID_SIZE * zoom;
        float effectiveIconSize = ICON_SIZE * zoom;
        for (Quest quest : selectedChapter.quests) {
            int offset = (int) ((effectiveGridSize - effectiveIconSize) / 2f);
            int screenX = (int) (camX + quest.x * effectiveGridSize + offset);
            int screenY = (int) (camY + quest.y * effectiveGridSize + offset);
            if (mouseX >= screenX && mouseX <= screenX + effectiveIconSize && mouseY >= screenY && mouseY <= screenY + effectiveIconSize) {
                return quest;
            }
        }
        return null;
    }

    /**
     * Resolves a "#namespace:path" icon to the item tag's members; plain ids, a missing level or a
     * parse or lookup failure give an empty list.
     */
    private List<ItemStack> getItemsForIcon(String iconString) {
        if (iconString == null || !iconString.startsWith("#")) {
            return Collections.emptyList();
        }
        if (tagItemStackCache.containsKey(iconString)) {
            return tagItemStackCache.get(iconString);
        }
        if (minecraft == null || minecraft.level == null) {
            return Collections.emptyList();
        }
        try {
            ResourceLocation tagId = ResourceLocation.parse(iconString.substring(1));
            TagKey<Item> tagKey = TagKey.create(Registries.ITEM, tagId);
            HolderLookup<Item> itemLookup = minecraft.level.registryAccess().lookupOrThrow(Registries.ITEM);
            List<ItemStack> items = itemLookup.get(tagKey)
                    .map(holders -> StreamSupport.stream(holders.spliterator(), false)
                            .map(holder -> new ItemStack(holder.value()))
                            .collect(Collectors.toList()))
                    .orElse(Collections.emptyList());
            tagItemStackCache.put(iconString, items);
            return items;
        } catch (Exception e) {
            QuestMod.LOGGER.warn("Could not resolve item tag for icon: {}", iconString, e);
            tagItemStackCache.put(iconString, Collections.emptyList());
            return Collections.emptyList();
        }
    }

    /**
     * Base colours go by state in order: completed, claimable, unlocked because all dependencies
     * are complete, else locked. The edited quest's border is then overridden, and while picking a
     * dependency each other quest's border shows whether it is already a dependency, allowed, or
     * would form a cycle.
     */
    private void drawQuestIcon(GuiGraphics guiGraphics, Quest quest) {
        float effectiveGridSize = GRID_SIZE * zoom;
        float effectiveIconSize = ICON_SIZE * zoom;
        int offset = (int) ((effectiveGridSize - effectiveIconSize) / 2f);
        int screenX = (int) (camX + quest.x * effectiveGridSize + offset);
        int screenY = (int) (camY + quest.y * effectiveGridSize + offset);
        boolean isDraft = editingQuest != null && editingQuest.id.equals(quest.id);
        int mainColor, borderColor;
        if (this.menu.completedQuests.contains(quest.id)) {
            mainColor = 0xFF003000;
            borderColor = 0xFF008000;
        } else if (this.menu.claimableQuests.contains(quest.id)) {
            mainColor = 0xFF00354A;
            borderColor = 0xFF00D4FF;
        } else {
            if (areDependenciesComplete(quest, this.menu.completedQuests)) {
                mainColor = 0xFF504000;
                borderColor = 0xFFD4AC0D;
            } else {
                mainColor = 0xFF202020;
                borderColor = 0xFF505050;
            }
        }
        if (isDraft) {
            borderColor = 0xFFFFFF00;
        }
        if (isPickingDependency && editingQuest != null) {
            if (editingQuest.dependencies.contains(quest.id))
                borderColor = 0xFF00FF00;
            else if (!editingQuest.id.equals(quest.id)) {
                if (isDependencyAllowed(editingQuest, quest))
                    borderColor = 0xFFFFFFFF;
                else
                    borderColor = 0xFFFF0000;
            }
        }
        // Fills the square, then draws a 1 px outer frame and a 1 px border ring just inside it.
        guiGraphics.fill(screenX, screenY, (int) (screenX + effectiveIconSize), (int) (screenY + effectiveIconSize), mainColor);
        int size = (int) effectiveIconSize;
        int shadowColor = 0xFF000000;
        guiGraphics.fill(screenX, screenY, screenX + size, screenY + 1, shadowColor);
        guiGraphics.fill(screenX, screenY + size - 1, screenX + size, screenY + size, shadowColor);
        guiGraphics.fill(screenX, screenY + 1, screenX + 1, screenY + size - 1, shadowColor);
        guiGraphics.fill(screenX + size - 1, screenY + 1, screenX + size, screenY + size - 1, shadowColor);
        guiGraphics.fill(screenX + 1, screenY + 1, screenX + size - 1, screenY + 2, borderColor);
        guiGraphics.fill(screenX + 1, screenY + size - 2, screenX + size - 1, screenY + size - 1, borderColor);
        guiGraphics.fill(screenX + 1, screenY + 2, screenX + 2, screenY + size - 2, borderColor);
        guiGraphics.fill(screenX + size - 2, screenY + 2, screenX + size - 1, screenY + size - 2, borderColor);
        // Shows a barrier unless the icon resolves. A tag icon cycles through its items every 20
        // game ticks: at game time 145 with 3 items, 145 / 20 = 7 and 7 % 3 = 1, so the second
        // item shows.
        ItemStack iconStack = new ItemStack(Items.BARRIER);
        if (quest.icon != null && !quest.icon.isEmpty() && minecraft != null && minecraft.level != null) {
            if (quest.icon.startsWith("#")) {
                List<ItemStack> tagItems = getItemsForIcon(quest.icon);
                if (!tagItems.isEmpty()) {
                    int index = (int) ((minecraft.level.getGameTime() / 20) % tagItems.size());
                    iconStack = tagItems.get(index);
                }
            } else {
                try {
                    ResourceLocation iconLocation = ResourceLocation.parse(quest.icon);
                    Item iconItem = BuiltInRegistries.ITEM.getOptional(iconLocation).orElse(Items.BARRIER);
                    iconStack = new ItemStack(iconItem);
                } catch (Exception ignored) {
                }
            }
        }
        // The item keeps its 16 px size at every zoom and is centred: at zoom 1, (32 - 16) / 2 = 8
        // px in.
        int itemRenderX = screenX + (int) ((effectiveIconSize - 16) / 2f);
        int itemRenderY = screenY + (int) ((effectiveIconSize - 16) / 2f);
        guiGraphics.renderFakeItem(iconStack, itemRenderX, itemRenderY);
    }

    /**
     * Left empty so the container title and inventory labels are not drawn.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    /**
     * Draw order sets the layering: background, map clipped to the right of the panel, panel shade
     * and resize handle, panel widgets clipped to the panel, scrollbar, hover tooltip, and the
     * context menu last so it lies on top of everything.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBg(guiGraphics, partialTick, mouseX, mouseY);
        if (this.selectedChapter != null) {
            guiGraphics.enableScissor(this.chapterPanelWidth, 0, this.width, this.height);
            try {
                renderGridAndQuests(guiGraphics);
            } finally {
                guiGraphics.disableScissor();
            }
        }
        guiGraphics.fill(0, 0, chapterPanelWidth, this.height, 0x50101010);
        int handleX = chapterPanelWidth - 2;
        guiGraphics.fill(handleX - 1, 0, handleX + 2, height, 0x20FFFFFF);
        guiGraphics.vLine(handleX, 0, height, 0x80FFFFFF);
        guiGraphics.enableScissor(0, 0, chapterPanelWidth, this.height);
        for (var child : children()) {
            // Context menu buttons are skipped here and drawn at the end, unclipped.
            if (!this.contextMenuButtons.contains(child)) {
                if (child instanceof AbstractWidget widget) {
                    if (widget.getX() < chapterPanelWidth) widget.render(guiGraphics, mouseX, mouseY, partialTick);
                }
            }
        }
        guiGraphics.disableScissor();
        drawLeftPanelScrollbar(guiGraphics);
        renderQuestTooltips(guiGraphics, mouseX, mouseY);
        for (Button button : this.contextMenuButtons) {
            button.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Recomputes the context menu position from the given cursor on each call, stacking buttons by
     * their own height plus 2 px, and draws them.
     */
    private void positionAndRenderContextMenu(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        List<ClientTooltipComponent> tooltipLines = getTooltipLinesForQuest(this.questForContextMenu);
        int tooltipWidth = 0;
        for (ClientTooltipComponent line : tooltipLines) {
            tooltipWidth = Math.max(tooltipWidth, line.getWidth(this.font));
        }
        int contextMenuX = mouseX + 12 + tooltipWidth + 5;
        int currentY = mouseY - 12;
        for (Button button : this.contextMenuButtons) {
            button.setPosition(contextMenuX, currentY);
            button.render(guiGraphics, mouseX, mouseY, 0);
            currentY += button.getHeight() + 2;
        }
    }

    /**
     * Builds the hover lines: bold name, optional grey description split on newlines, objectives
     * with icon lines and NBT details, rewards, then a completion or claim note, with blank lines
     * between sections. Without a level the list is empty.
     */
    private List<ClientTooltipComponent> getTooltipLinesForQuest(Quest quest) {
        if (quest == null || this.minecraft == null || this.minecraft.level == null) {
            return Collections.emptyList();
        }

        List<ClientTooltipComponent> tooltipComponents = new ArrayList<>();
        HolderLookup<Item> itemLookup = this.minecraft.level.registryAccess().lookupOrThrow(Registries.ITEM);

        tooltipComponents.add(ClientTooltipComponent.create(Component.literal(quest.displayName).withStyle(ChatFormatting.BOLD).getVisualOrderText()));

        if (quest.description != null && !quest.description.isEmpty()) {
            tooltipComponents.add(ClientTooltipComponent.create(Component.empty().getVisualOrderText()));
            String[] descriptionLines = quest.description.split("\n");
            for (String line : descriptionLines) {
                tooltipComponents.add(ClientTooltipComponent.create(Component.literal(line).withStyle(ChatFormatting.GRAY).getVisualOrderText()));
            }
        }
        tooltipComponents.add(ClientTooltipComponent.create(Component.empty().getVisualOrderText()));

        if (quest.objectives != null && !quest.objectives.isEmpty()) {
            tooltipComponents.add(ClientTooltipComponent.create(Component.literal("Objectives:").withStyle(ChatFormatting.YELLOW).getVisualOrderText()));
            for (Quest.Objective objective : quest.objectives) {
                FormattedCharSequence objectiveText = createObjectiveText(objective, itemLookup);
                tooltipComponents.add(new ObjectiveLineTooltipComponent(getIconForObjective(objective), objectiveText));
                List<Component> nbtLines = parseSpecialComponent(objective.nbt);
                addSpecialNbtTooltips(tooltipComponents, nbtLines);
                if ("ITEM_SUBMIT".equals(objective.type)) {
                    Component consumeText = Component.literal(
                            objective.consume ? "  (Items will be consumed)" : "  (Items will not be consumed)"
                    ).withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC);
                    tooltipComponents.add(ClientTooltipComponent.create(consumeText.getVisualOrderText()));
                }
            }
        }

        if (quest.rewards != null && !quest.rewards.isEmpty()) {
            tooltipComponents.add(ClientTooltipComponent.create(Component.empty().getVisualOrderText()));
            tooltipComponents.add(ClientTooltipComponent.create(Component.literal("Rewards:").withStyle(ChatFormatting.GREEN).getVisualOrderText()));
            for (Quest.Reward reward : quest.rewards) {
                // A reward id that fails to parse turns into a red INVALID REWARD line instead of
                // stopping the tooltip.
                try {
                    ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, ResourceLocation.parse(reward.item));
                    ItemStack rewardStack = new ItemStack(
                            itemLookup.get(itemKey).map(Holder::value).orElse(Items.BARRIER)
                    );

                    Component rewardLine = Component.literal("- " + reward.amount + "x ").append(rewardStack.getHoverName());
                    tooltipComponents.add(new ObjectiveLineTooltipComponent(rewardStack, rewardLine.getVisualOrderText()));

                    List<Component> nbtLines = parseSpecialComponent(reward.nbt);
                    addSpecialNbtTooltips(tooltipComponents, nbtLines);

                } catch (Exception e) {
                    tooltipComponents.add(ClientTooltipComponent.create(Component.literal("  - INVALID REWARD: " + reward.item).withStyle(ChatFormatting.RED).getVisualOrderText()));
                }
            }
        }
        if (this.menu.completedQuests.contains(quest.id)) {
            tooltipComponents.add(ClientTooltipComponent.create(Component.empty().getVisualOrderText()));
            tooltipComponents.add(ClientTooltipComponent.create(Component.literal("Completed!").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD).getVisualOrderText()));
        } else if (this.menu.claimableQuests.contains(quest.id)) {
            tooltipComponents.add(ClientTooltipComponent.create(Component.empty().getVisualOrderText()));
            tooltipComponents.add(ClientTooltipComponent.create(Component.literal("Click to claim rewards!").withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC).getVisualOrderText()));
        }

        return tooltipComponents;
    }

    /**
     * Indents each line by two spaces in grey under the entry it belongs to.
     */
    private void addSpecialNbtTooltips(List<ClientTooltipComponent> tooltipComponents, List<Component> nbtLines) {
        for (Component line : nbtLines) {
            Component indentedLine = Component.literal("  ").append(line).withStyle(ChatFormatting.GRAY);
            tooltipComponents.add(ClientTooltipComponent.create(indentedLine.getVisualOrderText()));
        }
    }

    /**
     * Parses the NBT string and lists enchantments and potion effects. Enchantments come from
     * minecraft:enchantments, or minecraft:stored_enchantments only when the first key is absent,
     * in either a map form of id to level or a list of compounds with id and lvl; levels of 0 or
     * below are skipped. A parse error is logged and yields no lines.
     */
    private List<Component> parseSpecialComponent(String nbt) {
        if (nbt == null || nbt.isBlank() || minecraft == null || minecraft.level == null) {
            return Collections.emptyList();
        }
        try {
            var tag = TagParser.parseCompoundFully(nbt);
            var lookupProvider = minecraft.level.registryAccess();
            List<Component> nbtComponents = new ArrayList<>();
            Tag enchantmentsTag = tag.get("minecraft:enchantments");
            if (enchantmentsTag == null) {
                enchantmentsTag = tag.get("minecraft:stored_enchantments");
            }
            String id;
            int lvl;
            if (enchantmentsTag != null) {
                if (enchantmentsTag instanceof CompoundTag enchantmentsMap) {
                    for (String key : enchantmentsMap.keySet()) {
                        lvl = enchantmentsMap.getIntOr(key, 0);
                        if (lvl > 0) {
                            nbtComponents.add(getEnchantmentComponent(key, lvl));
                        }
                    }
                } else if (enchantmentsTag instanceof ListTag enchantmentsList) {
                    for (Tag tagEntry : enchantmentsList) {
                        if (tagEntry instanceof CompoundTag enchant) {
                            id = enchant.getString("id").orElse("");
                            lvl = enchant.getShort("lvl").orElse((short) 0);
                            if (!id.isEmpty() && lvl > 0) {
                                nbtComponents.add(getEnchantmentComponent(id, lvl));
                            }
                        }
                    }
                }
            }
            var potionContentsOpt = tag.getCompound("minecraft:potion_contents");
            if (potionContentsOpt.isPresent()) {
                String potionId = potionContentsOpt.get().getString("potion").orElse(null);
                if (potionId != null && !potionId.isEmpty()) {
                    lookupProvider.lookup(Registries.POTION)
                            .flatMap(lookup -> lookup.get(ResourceKey.create(Registries.POTION, ResourceLocation.parse(potionId))))
                            .ifPresent(potionHolder -> nbtComponents.add(getPotionEffectsComponent(potionHolder.value())));
                }
            }
            return nbtComponents;
        } catch (CommandSyntaxException e) {
            QuestMod.LOGGER.warn("Failed to parse NBT for multi-line tooltip: {}", nbt, e);
            return Collections.emptyList();
        }
    }

    /**
     * Builds a line such as "- 2x Sword (Sharpness II)" with the stack's icon; an unknown
     * enchantment id adds nothing.
     */
    private void renderEnchantmentTooltip(String id, int lvl, int amount, ItemStack stack, List<ClientTooltipComponent> components) {
        if (minecraft == null || minecraft.level == null) return;
        HolderLookup.Provider lookupProvider = minecraft.level.registryAccess();
        lookupProvider.lookup(Registries.ENCHANTMENT)
                .flatMap(lookup -> lookup.get(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(id))))
                .ifPresent(enchantmentHolder -> {
                    Component enchantName = enchantmentHolder.value().description();
                    Component levelName = Component.translatable("enchantment.level." + lvl);
                    Component newText = Component.literal("- " + amount + "x ").append(stack.getHoverName()).append(" (").append(enchantName).append(" ").append(levelName).append(")");
                    components.add(new ObjectiveLineTooltipComponent(stack, newText.getVisualOrderText()));
                });
    }

    /**
     * Joins effects with commas. Amplifier 0 shows no numeral and amplifier 1 uses the level 2
     * key; a duration appears only above 20 ticks, formatted at 20 ticks per second, so 3600 ticks
     * shows as 3:00.
     */
    private Component getPotionEffectsComponent(Potion potion) {
        var effects = potion.getEffects();
        if (effects.isEmpty()) {
            return Component.translatable("effect.none").withStyle(ChatFormatting.GRAY);
        }

        MutableComponent finalComponent = Component.empty();

        for (int i = 0; i < effects.size(); i++) {
            var effectInstance = effects.get(i);
            MutableComponent effectComponent = Component.translatable(effectInstance.getDescriptionId());

            int amplifier = effectInstance.getAmplifier();
            if (amplifier > 0) {
                effectComponent.append(" ").append(Component.translatable("enchantment.level." + (amplifier + 1)));
            }

            if (effectInstance.getDuration() > 20) {
                effectComponent.append(" (").append(StringUtil.formatTickDuration(effectInstance.getDuration(), 20)).append(")");
            }

            finalComponent.append(effectComponent);

            if (i < effects.size() - 1) {
                finalComponent.append(", ");
            }
        }

        return finalComponent;
    }

    /**
     * Returns the enchantment's name and level key, "Unknown Enchantment" when the registry lacks
     * the id, or an empty component without a level.
     */
    private Component getEnchantmentComponent(String id, int lvl) {
        if (minecraft == null || minecraft.level == null) return Component.empty();
        HolderLookup.Provider lookupProvider = minecraft.level.registryAccess();

        Optional<Holder.Reference<Enchantment>> enchantmentHolder = lookupProvider.lookup(Registries.ENCHANTMENT)
                .flatMap(lookup -> lookup.get(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(id))));

        if (enchantmentHolder.isPresent()) {
            Component enchantName = enchantmentHolder.get().value().description();
            Component levelName = Component.translatable("enchantment.level." + lvl);
            return enchantName.copy().append(" ").append(levelName);
        } else {
            return Component.literal("Unknown Enchantment");
        }
    }

    /**
     * Picks the icon by objective type: tag members cycling every 20 game ticks, the item or block
     * itself, a spawn egg whose entity id matches, a compass or a grass block. Anything
     * unresolved, and any exception, including one from a null item or null type, gives a barrier;
     * a mob without an egg gives a skeleton skull.
     */
    private ItemStack getIconForObjective(Quest.Objective objective) {
        String identifier = objective.item;
        try {
            ResourceLocation resLoc = ResourceLocation.parse(identifier.startsWith("#") ? identifier.substring(1) : identifier);
            switch (objective.type) {
                case "ITEM_SUBMIT":
                    if (identifier.startsWith("#")) {
                        TagKey<Item> tagKey = TagKey.create(Registries.ITEM, resLoc);
                        List<ItemStack> tagItems = minecraft.level.registryAccess().lookupOrThrow(Registries.ITEM).get(tagKey)
                                .map(holders -> holders.stream().map(holder -> new ItemStack(holder.value())).collect(Collectors.toList()))
                                .orElse(Collections.emptyList());
                        if (!tagItems.isEmpty()) {
                            int index = (int) ((minecraft.level.getGameTime() / 20) % tagItems.size());
                            return tagItems.get(index);
                        }
                        return new ItemStack(Items.BARRIER);
                    } else {
                        return new ItemStack(BuiltInRegistries.ITEM.getOptional(resLoc).orElse(Items.BARRIER));
                    }

                case "BLOCK_BREAK":
                    if (identifier.startsWith("#")) {
                        TagKey<Block> tagKey = TagKey.create(Registries.BLOCK, resLoc);
                        List<ItemStack> tagItems = minecraft.level.registryAccess().lookupOrThrow(Registries.BLOCK).get(tagKey)
                                .map(holders -> holders.stream().map(holder -> new ItemStack(holder.value().asItem())).collect(Collectors.toList()))
                                .orElse(Collections.emptyList());
                        if (!tagItems.isEmpty()) {
                            int index = (int) ((minecraft.level.getGameTime() / 20) % tagItems.size());
                            return tagItems.get(index);
                        }
                        return new ItemStack(Items.BARRIER);
                    } else {
                        return new ItemStack(BuiltInRegistries.BLOCK.getOptional(resLoc).orElse(Blocks.BARRIER).asItem());
                    }

                case "MOB_KILL":
                    // Scans every registered item for a spawn egg whose entity type key equals the
                    // objective's id.
                    var spawnEggOptional = BuiltInRegistries.ITEM.stream()
                            .filter(item -> item instanceof SpawnEggItem)
                            .map(item -> (SpawnEggItem) item)
                            .filter(egg -> EntityType.getKey(egg.getType(new ItemStack(egg))).equals(resLoc))
                            .findFirst();
                    return spawnEggOptional.map(ItemStack::new).orElse(new ItemStack(Items.SKELETON_SKULL));

                case "DIMENSION_VISIT":
                    return new ItemStack(Items.COMPASS);

                case "BIOME_VISIT":
                    return new ItemStack(Items.GRASS_BLOCK);
            }
        } catch (Exception e) {
            return new ItemStack(Items.BARRIER);
        }
        return new ItemStack(Items.BARRIER);
    }

    /**
     * Builds lines like "- Collect: 3x Stone". Tag ids become readable names:
     * "#minecraft:wooden_slabs" turns into "Any Wooden slabs". Biomes and dimensions map to
     * translation keys, "minecraft:plains" becoming "biome.minecraft.plains", and omit the amount.
     * A parse error gives a red "Invalid:" line.
     */
    private FormattedCharSequence createObjectiveText(Quest.Objective objective, HolderLookup<Item> itemLookup) {
        String identifier = objective.item;
        String objectiveType = (objective.type != null) ? objective.type : "ITEM_SUBMIT";
        String actionText;
        Component objectiveName;

        try {
            switch (objectiveType) {
                case "ITEM_SUBMIT" -> {
                    actionText = "Collect: ";
                    if (identifier.startsWith("#")) {
                        String path = identifier.substring(identifier.indexOf(':') + 1).replace('_', ' ');
                        objectiveName = Component.literal("Any " + Character.toUpperCase(path.charAt(0)) + path.substring(1));
                    } else {
                        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, ResourceLocation.parse(identifier));
                        // An unknown item id falls back to air's hover name.
                        objectiveName = new ItemStack(itemLookup.get(itemKey).map(Holder::value).orElse(Items.AIR)).getHoverName();
                    }
                }
                case "BLOCK_BREAK" -> {
                    actionText = "Break: ";
                    if (identifier.startsWith("#")) {
                        String path = identifier.substring(identifier.indexOf(':') + 1).replace('_', ' ');
                        objectiveName = Component.literal("Any " + Character.toUpperCase(path.charAt(0)) + path.substring(1));
                    } else {
                        objectiveName = BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(identifier)).orElse(Blocks.BARRIER).getName();
                    }
                }
                case "MOB_KILL" -> {
                    actionText = "Kill: ";
                    objectiveName = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(identifier))
                            .map(EntityType::getDescription)
                            .orElse(Component.literal("Unknown Mob").withStyle(ChatFormatting.RED));
                }
                case "BIOME_VISIT" -> {
                    actionText = "Visit: ";
                    objectiveName = Component.translatable("biome." + identifier.replace(':', '.'));
                }
                case "DIMENSION_VISIT" -> {
                    actionText = "Enter: ";
                    objectiveName = Component.translatable("dimension." + identifier.replace(':', '.'));
                }
                default -> {
                    actionText = "Objective: ";
                    objectiveName = Component.literal(identifier);
                }
            }
        } catch (Exception e) {
            actionText = "Invalid: ";
            objectiveName = Component.literal(identifier).withStyle(ChatFormatting.RED);
        }
        if ("BIOME_VISIT".equals(objectiveType) || "DIMENSION_VISIT".equals(objectiveType)) {
            return Component.literal("- ").append(actionText).append(objectiveName).getVisualOrderText();
        } else {
            return Component.literal("- " + actionText + objective.amount + "x ").append(objectiveName).getVisualOrderText();
        }
    }

    /**
     * Shows a scrollbar only when content overflows. With a 300 px screen the visible height is
     * 260; content 520 gives a ratio of 0.5 and a 130 px handle, maxScroll is 260, and scrollY
     * -130 puts the handle at 40 + 130 * 0.5 = 105.
     */
    private void drawLeftPanelScrollbar(GuiGraphics guiGraphics) {
        int topMargin = 40;
        float visibleHeight = this.height - topMargin;
        if (this.leftPanelContentHeight > visibleHeight) {
            int scrollbarX = this.chapterPanelWidth - 6;
            guiGraphics.fill(scrollbarX, topMargin, scrollbarX + 4, this.height, 0x80000000);
            float contentRatio = visibleHeight / this.leftPanelContentHeight;
            float handleHeight = Math.max(20, visibleHeight * contentRatio);
            float maxScroll = this.leftPanelContentHeight - visibleHeight;
            float scrollPercentage = -this.scrollY / maxScroll;
            float handleY = topMargin + (visibleHeight - handleHeight) * scrollPercentage;
            guiGraphics.fill(scrollbarX, (int) handleY, scrollbarX + 4, (int) (handleY + handleHeight), 0x80FFFFFF);
        }
    }

    @Override
    public void renderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        super.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    /**
     * Stores this chapter's camera, saves a changed panel width to config, and returns to the
     * player inventory when the screen was opened from there, in place of closing normally.
     */
    @Override
    public void onClose() {
        saveCameraStateForChapter(this.selectedChapter);

        if (panelWidthChanged) {
            ModConfigs.PANEL_WIDTH.set(this.chapterPanelWidth);
            ModConfigs.PANEL_WIDTH.save();
            panelWidthChanged = false;
        }

        if (ClientQuestData.openedFromInventory) {
            ClientQuestData.openedFromInventory = false;
            this.minecraft.setScreen(new InventoryScreen(this.minecraft.player));
        } else {
            super.onClose();
        }
    }

    private void saveCameraStateForChapter(QuestChapter chapter) {
        if (chapter != null) {
            ClientQuestData.chapterCameraStates.put(chapter.id, new ClientQuestData.CameraState(this.camX, this.camY, this.zoom));
        }
    }

    /**
     * Uses the stored camera if there is one. Otherwise zoom resets to 1 and the centre of the
     * quests' grid bounding box is placed at the map's centre: x from -2 to 4 gives centre 1, and
     * with panel 150 on a 450 px screen the view centre is 300, so camX = 300 - 40 = 260. An empty
     * chapter puts the grid origin at the map centre.
     */
    private void loadCameraStateForChapter(QuestChapter chapter) {
        if (chapter == null) {
            return;
        }
        ClientQuestData.CameraState savedState = ClientQuestData.chapterCameraStates.get(chapter.id);
        if (savedState != null) {
            this.camX = savedState.camX();
            this.camY = savedState.camY();
            this.zoom = savedState.zoom();
        } else {
            this.zoom = 1.0f;
            if (chapter.quests != null && !chapter.quests.isEmpty()) {
                float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
                float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
                for (Quest quest : chapter.quests) {
                    if (quest.x < minX) minX = quest.x;
                    if (quest.x > maxX) maxX = quest.x;
                    if (quest.y < minY) minY = quest.y;
                    if (quest.y > maxY) maxY = quest.y;
                }
                float centerX = (minX + maxX) / 2.0f;
                float centerY = (minY + maxY) / 2.0f;
                float viewCenterX = chapterPanelWidth + (this.width - chapterPanelWidth) / 2.0f;
                float viewCenterY = this.height / 2.0f;
                this.camX = viewCenterX - (centerX * GRID_SIZE);
                this.camY = viewCenterY - (centerY * GRID_SIZE);
            } else {
                this.camX = (this.width + this.chapterPanelWidth) / 2.0;
                this.camY = this.height / 2.0;
            }
        }
    }

    /**
     * Quests with no dependencies count as unlocked; otherwise every dependency id must be
     * completed.
     */
    private boolean areDependenciesComplete(Quest quest, Set<String> completedQuests) {
        if (quest.dependencies == null || quest.dependencies.isEmpty()) {
            return true;
        }

        return completedQuests.containsAll(quest.dependencies);
    }

    /**
     * Links icon centres. Quests within one cell of each other, diagonals included, get a small
     * triangle at the midpoint pointing toward toQuest. Farther apart, the line is trimmed at both
     * ends by half an icon plus 3 px scaled, 19 px at zoom 1, and an arrowhead of two 8 px strokes
     * at 30 degrees is drawn at the end.
     */
    private void drawSmartQuestLine(GuiGraphics guiGraphics, Quest fromQuest, Quest toQuest) {
        float effectiveGridSize = GRID_SIZE * zoom;
        float effectiveIconSize = ICON_SIZE * zoom;
        int offset = (int) ((effectiveGridSize - effectiveIconSize) / 2f);
        int color = 0xFFA0A0A0;

        int x1 = (int) (camX + fromQuest.x * effectiveGridSize + offset + effectiveIconSize / 2f);
        int y1 = (int) (camY + fromQuest.y * effectiveGridSize + offset + effectiveIconSize / 2f);
        int x2 = (int) (camX + toQuest.x * effectiveGridSize + offset + effectiveIconSize / 2f);
        int y2 = (int) (camY + toQuest.y * effectiveGridSize + offset + effectiveIconSize / 2f);

        int dx = toQuest.x - fromQuest.x;
        int dy = toQuest.y - fromQuest.y;

        boolean areAdjacent = (Math.abs(dx) <= 1 && Math.abs(dy) <= 1);

        if (areAdjacent) {
            float midX = (x1 + x2) / 2f;
            float midY = (y1 + y2) / 2f;

            Vector2f dir = new Vector2f(x2 - x1, y2 - y1).normalize();
            Vector2f perp = new Vector2f(-dir.y, dir.x);

            float arrowSize = 6.0f * zoom;

            Vector2f p1 = new Vector2f(midX, midY).add(dir.mul(arrowSize * 0.75f, new Vector2f()));
            Vector2f p2 = new Vector2f(midX, midY).sub(dir.mul(arrowSize * 0.25f, new Vector2f())).add(perp.mul(arrowSize * 0.5f, new Vector2f()));
            Vector2f p3 = new Vector2f(midX, midY).sub(dir.mul(arrowSize * 0.25f, new Vector2f())).sub(perp.mul(arrowSize * 0.5f, new Vector2f()));

            drawBresenhamLine(guiGraphics, (int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y, color);
            drawBresenhamLine(guiGraphics, (int) p2.x, (int) p2.y, (int) p3.x, (int) p3.y, color);
            drawBresenhamLine(guiGraphics, (int) p3.x, (int) p3.y, (int) p1.x, (int) p1.y, color);
        } else {
            Vector2f start = new Vector2f(x1, y1);
            Vector2f end = new Vector2f(x2, y2);
            Vector2f dir = end.sub(start, new Vector2f()).normalize();

            float margin = effectiveIconSize / 2f + 3.0f * zoom;
            Vector2f adjustedStart = dir.mul(margin, new Vector2f()).add(start);
            Vector2f adjustedEnd = dir.mul(-margin, new Vector2f()).add(end);

            drawBresenhamLine(guiGraphics, (int) adjustedStart.x, (int) adjustedStart.y, (int) adjustedEnd.x, (int) adjustedEnd.y, color);

            float arrowHeadLength = 8.0f * zoom;
            float arrowHeadAngle = (float) Math.toRadians(30);

            // JOML's mul without a destination flips dir itself, so arrowDir and dir are one
            // vector; dir is not read after this.
            Vector2f arrowDir = dir.mul(-1.0f);

            float cos = (float) Math.cos(arrowHeadAngle);
            float sin = (float) Math.sin(arrowHeadAngle);

            float ax1 = arrowDir.x * cos - arrowDir.y * sin;
            float ay1 = arrowDir.x * sin + arrowDir.y * cos;

            float ax2 = arrowDir.x * cos + arrowDir.y * sin;
            float ay2 = -arrowDir.x * sin + arrowDir.y * cos;

            drawBresenhamLine(guiGraphics, (int) adjustedEnd.x, (int) adjustedEnd.y, (int) (adjustedEnd.x + ax1 * arrowHeadLength), (int) (adjustedEnd.y + ay1 * arrowHeadLength), color);
            drawBresenhamLine(guiGraphics, (int) adjustedEnd.x, (int) adjustedEnd.y, (int) (adjustedEnd.x + ax2 * arrowHeadLength), (int) (adjustedEnd.y + ay2 * arrowHeadLength), color);
        }
    }

    /**
     * Integer Bresenham with both endpoints included, one 1 px fill per point. From (0,0) to
     * (3,1): dx 3, dy 1, err starts at 2, and the points are (0,0), (1,0), (2,1), (3,1).
     */
    public static void drawBresenhamLine(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx - dy;

        while (true) {
            guiGraphics.fill(x1, y1, x1 + 1, y1 + 1, color);
            if (x1 == x2 && y1 == y2) {
                break;
            }
            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x1 += sx;
            }
            if (e2 < dx) {
                err += dx;
                y1 += sy;
            }
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Any focused text box in either editor counts, including the objective and reward NBT
        // boxes.
        boolean isAnyEditBoxFocused = (chapterNameBox != null && chapterNameBox.isFocused()) || (iconItemBox != null && iconItemBox.isFocused()) || (questNameBox != null && questNameBox.isFocused()) || (questDescriptionBox != null && questDescriptionBox.isFocused()) || (objectiveItemBoxes != null && objectiveItemBoxes.stream().anyMatch(AbstractWidget::isFocused)) || (objectiveAmountBoxes != null && objectiveAmountBoxes.stream().anyMatch(AbstractWidget::isFocused)) || (rewardItemBoxes != null && rewardItemBoxes.stream().anyMatch(AbstractWidget::isFocused)) || (rewardAmountBoxes != null && rewardAmountBoxes.stream().anyMatch(AbstractWidget::isFocused));
        if (isAnyEditBoxFocused) {
            // Swallows the inventory key while typing, so a letter bound to it goes into the box
            // instead of closing the screen.
            if (this.minecraft.options.keyInventory.matches(event)) {
                return true;
            }
        }
        var focused = getFocused();
        // The focused widget gets the key before the default screen handling.
        if (focused != null) {
            if (focused.keyPressed(event)) {
                return true;
            }
        }
        return super.keyPressed(event);
    }

}
