/*
 * Defines a quest with its objectives and rewards and converts it to and from a network buffer.
 * fromNetwork must read fields in exactly the order toNetwork writes them: the four strings, the
 * coordinates, then the dependency, objective and reward lists.
 */
package net.LannoBex.QuestMod.quests;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public class Quest {
    public String id;
    public String displayName;
    public String description;
    public String icon;
    public int x, y;
    public List<String> dependencies;
    public List<Objective> objectives;
    public List<Reward> rewards;

    public void toNetwork(FriendlyByteBuf buf) {
        buf.writeUtf(id);
        // Null strings and lists are sent as "" or as empty lists. On reading, display name,
        // description and icon therefore come back as "" rather than null.
        buf.writeUtf(displayName != null ? displayName : "");
        buf.writeUtf(description != null ? description : "");
        buf.writeUtf(icon != null ? icon : "");
        buf.writeInt(x);
        buf.writeInt(y);
        buf.writeCollection(dependencies != null ? dependencies : new ArrayList<>(), (b, d) -> b.writeUtf(d));
        buf.writeCollection(objectives != null ? objectives : new ArrayList<>(), (b, o) -> {
            b.writeUtf(o.type);
            b.writeUtf(o.item);
            b.writeInt(o.amount);
            b.writeBoolean(o.consume);
            // A null nbt is sent as "" and read back as null, so a missing nbt stays null after a
            // round trip.
            b.writeUtf(o.nbt != null ? o.nbt : "");
        });
        buf.writeCollection(rewards != null ? rewards : new ArrayList<>(), (b, r) -> {
            b.writeUtf(r.type);
            b.writeUtf(r.item);
            b.writeInt(r.amount);
            b.writeUtf(r.nbt != null ? r.nbt : "");
        });
    }

    public static Quest fromNetwork(FriendlyByteBuf buf) {
        Quest q = new Quest();
        q.id = buf.readUtf();
        q.displayName = buf.readUtf();
        q.description = buf.readUtf();
        q.icon = buf.readUtf();
        q.x = buf.readInt();
        q.y = buf.readInt();
        q.dependencies = buf.readList(b -> b.readUtf());
        q.objectives = buf.readList(b -> {
            Objective o = new Objective();
            o.type = b.readUtf();
            o.item = b.readUtf();
            o.amount = b.readInt();
            o.consume = b.readBoolean();
            o.nbt = b.readUtf();
            if (o.nbt.isEmpty()) o.nbt = null;
            return o;
        });
        q.rewards = buf.readList(b -> {
            Reward r = new Reward();
            r.type = b.readUtf();
            r.item = b.readUtf();
            r.amount = b.readInt();
            String nbt = b.readUtf();
            // Reward nbt stays null when "" was sent, matching the objective handling above.
            if (!nbt.isEmpty()) r.nbt = nbt;
            return r;
        });
        return q;
    }

    public static class Objective {
        public String type, item;
        public int amount;
        /**
         * Defaults to true; fromNetwork overwrites it with the value that was sent.
         */
        public boolean consume = true;
        public String nbt;
    }

    public static class Reward {
        public String type;
        public String item;
        public int amount;
        public String nbt;
    }
}
