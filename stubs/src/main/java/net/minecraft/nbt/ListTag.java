// Stand-in for Minecraft's ListTag (net.minecraft.nbt), which no registry here serves.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** An ordered list of tags (a mutable {@code List<Tag>}). */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public Tag get(int index) { return list.get(index); }

    @Override
    public Tag set(int index, Tag tag) { return list.set(index, Objects.requireNonNull(tag)); }

    @Override
    public void add(int index, Tag tag) { list.add(index, Objects.requireNonNull(tag)); }

    @Override
    public Tag remove(int index) { return list.remove(index); }

    @Override
    public int size() { return list.size(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i > 0 ? "," : "").append(list.get(i));
        return sb.append(']').toString();
    }
}
