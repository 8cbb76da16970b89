/*
 * Encodes a chapter holding one quest with QuestChapter.STREAM_CODEC into a FriendlyByteBuf,
 * decodes it again from that buffer's raw bytes, and checks the result. Some fields come back
 * unchanged: ids, coordinates, item ids, the flag and the reward nbt. Others come back normalised:
 * text and lists left unset, the empty objective nbt, and sortIndex.
 */
package net.LannoBex.QuestMod.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

/** The wire format that menus and sync packets rest on. */
class QuestNetworkTest {

    @Test
    void chapterRoundTripKeepsQuestsAndNormalisesNulls() {
        Quest quest = new Quest();
        quest.id = "q1";
        quest.displayName = "Logs";
        quest.x = 3;
        // A negative y shows that signed coordinates come through the encoding intact.
        quest.y = -2;
        Quest.Objective objective = new Quest.Objective();
        objective.type = "ITEM_SUBMIT";
        // A '#'-prefixed id is checked below to arrive as the same plain string.
        objective.item = "#minecraft:logs";
        objective.amount = 8;
        objective.consume = false;
        // Set to empty rather than left unset, so the read-back check shows that an empty nbt and
        // a missing nbt come out alike.
        objective.nbt = "";
        quest.objectives = new ArrayList<>(List.of(objective));
        Quest.Reward reward = new Quest.Reward();
        reward.type = "ITEM";
        reward.item = "minecraft:apple";
        reward.amount = 2;
        // A nested JSON nbt string, which is expected back character for character, unlike the
        // objective's empty one.
        reward.nbt = "{\"minecraft:enchantments\":{\"minecraft:sharpness\":1}}";
        quest.rewards = new ArrayList<>(List.of(reward));

        QuestChapter chapter = new QuestChapter();
        chapter.id = "c";
        chapter.displayName = "Chapter";
        chapter.icon = "minecraft:book";
        chapter.quests = new ArrayList<>(List.of(quest));

        FriendlyByteBuf out = new FriendlyByteBuf();
        QuestChapter.STREAM_CODEC.encode(out, chapter);
        // The chapter is decoded from a new buffer built over the written bytes rather than from
        // the same buffer, so it must be rebuilt from the serialised data alone.
        QuestChapter back = QuestChapter.STREAM_CODEC.decode(new FriendlyByteBuf(out.toByteArray()));

        Quest q = back.quests.get(0);
        assertEquals("q1", q.id);
        assertEquals(3, q.x);
        assertEquals(-2, q.y);
        assertEquals("", q.description, "a null text is sent as empty");
        assertTrue(q.dependencies.isEmpty(), "a null list arrives empty");
        assertEquals("#minecraft:logs", q.objectives.get(0).item);
        assertEquals(false, q.objectives.get(0).consume);
        assertNull(q.objectives.get(0).nbt, "an empty objective nbt reads back as null");
        assertEquals(reward.nbt, q.rewards.get(0).nbt);
        assertEquals(0, back.sortIndex, "sortIndex is not sent");
    }
}
