/*
 * Describes a chapter of quests and its network form. STREAM_CODEC delegates to toNetwork and
 * fromNetwork, so both paths share one field order: id, display name, icon, then the quests.
 */
package net.LannoBex.QuestMod.quests;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class QuestChapter {
    public String id;
    public String displayName;
    public String icon;
    /**
     * Not written by toNetwork, so a chapter read from the network always has sortIndex 0.
     */
    public int sortIndex = 0;
    public List<Quest> quests;

    public static final StreamCodec<FriendlyByteBuf, QuestChapter> STREAM_CODEC = StreamCodec.of(
            (buf, chapter) -> chapter.toNetwork(buf),
            QuestChapter::fromNetwork
    );

    // Metoda do zapisu na buforze
    public void toNetwork(FriendlyByteBuf buf) {
        buf.writeUtf(this.id);
        buf.writeUtf(this.displayName);
        buf.writeUtf(this.icon);
        // Each quest is written by Quest.toNetwork and read back by Quest.fromNetwork in the same
        // order.
        buf.writeCollection(this.quests, (b, q) -> q.toNetwork(b));
    }

    // Metoda do odczytu z bufora, która zwraca instancję rozdziału
    public static QuestChapter fromNetwork(FriendlyByteBuf buf) {
        QuestChapter chapter = new QuestChapter();
        chapter.id = buf.readUtf();
        chapter.displayName = buf.readUtf();
        chapter.icon = buf.readUtf();
        chapter.quests = buf.readList(Quest::fromNetwork);
        return chapter;
    }

}
