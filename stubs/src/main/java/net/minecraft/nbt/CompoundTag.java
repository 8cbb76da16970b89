// Stand-in for Minecraft's CompoundTag (net.minecraft.nbt), which no registry here serves.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

/** Named tags, kept in insertion order so the SNBT text is stable. */
public final class CompoundTag implements Tag {
    private static final Pattern BARE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** Puts {@code tag} under {@code key}; returns the tag it replaced, or null. */
    public Tag put(String key, Tag tag) {
        if (key == null || tag == null) throw new NullPointerException("CompoundTag.put(" + key + ", " + tag + ")");
        return tags.put(key, tag);
    }

    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }
    public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }
    public void putShort(String key, short value) { put(key, ShortTag.valueOf(value)); }
    public void putBoolean(String key, boolean value) { put(key, ByteTag.valueOf(value)); }

    public boolean contains(String key) { return tags.containsKey(key); }
    public Tag get(String key) { return tags.get(key); }
    public Tag remove(String key) { return tags.remove(key); }
    /** The live key set, in insertion order. */
    public Set<String> keySet() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }

    private Optional<Number> number(String key) {
        return tags.get(key) instanceof NumericTag n ? Optional.of(n.box()) : Optional.empty();
    }

    /** Any numeric tag, narrowed to int. */
    public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }
    public int getIntOr(String key, int defaultValue) { return getInt(key).orElse(defaultValue); }
    /** Any numeric tag, narrowed to short. */
    public Optional<Short> getShort(String key) { return number(key).map(Number::shortValue); }
    /** Any numeric tag; non-zero is true. */
    public Optional<Boolean> getBoolean(String key) { return number(key).map(n -> n.doubleValue() != 0); }
    public Optional<String> getString(String key) {
        return tags.get(key) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty();
    }
    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }
    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }

    /** A key as SNBT: bare when it is only {@code [A-Za-z0-9._+-]}, otherwise quoted. */
    public static String quoteKey(String key) {
        return BARE_KEY.matcher(key).matches() ? key : StringTag.quote(key);
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(quoteKey(e.getKey())).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
