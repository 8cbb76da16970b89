// Stand-in for NeoForge's ModConfigSpec (net.neoforged.neoforge.common), which no registry here serves; files are read and written with night-config TOML.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A set of typed config values with their defaults, sections and comments. Until {@link #bind} loads a
 * file every value answers its default; {@code save()} on any value writes the whole spec to the bound file.
 */
public class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);
    private final List<ConfigValue<?>> values;
    private Path file;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> v : this.values) v.spec = this;
    }

    /** Binds this spec to {@code file}: reads it if present (bad or missing values fall back to defaults), else writes the defaults. */
    public synchronized void bind(Path file) {
        this.file = file;
        boolean rewrite = true;
        if (Files.exists(file)) {
            CommentedConfig read = null;
            try {
                read = new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR);
            } catch (RuntimeException e) {
                LOGGER.warn("Config file {} could not be parsed ({}); backing it up and using defaults", file, e.getMessage());
                try { Files.copy(file, file.resolveSibling(file.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING); }
                catch (IOException io) { LOGGER.warn("Could not back up {}: {}", file, io.toString()); }
            }
            if (read != null) {
                rewrite = false;
                for (ConfigValue<?> v : values) rewrite |= !v.load(read.get(v.path), file);
            } else {
                for (ConfigValue<?> v : values) v.reset();
            }
        } else {
            for (ConfigValue<?> v : values) v.reset();
        }
        if (rewrite) write(); // new file, or corrected values: write the full spec back
        loaded = true;
    }

    public synchronized boolean isLoaded() { return loaded; }

    public synchronized Path getFile() { return file; }

    /** Writes every value of this spec to the bound file (with comments); warns if no file is bound yet. */
    public synchronized void save() {
        if (file == null) { LOGGER.warn("Config save() before the spec was bound to a file; kept in memory only"); return; }
        write();
    }

    private void write() {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            out.set(v.path, v.stored());
            List<String> lines = new ArrayList<>(v.comment);
            String extra = v.extraComment();
            if (extra != null) lines.add(extra);
            if (!lines.isEmpty()) out.setComment(v.path, String.join("\n", lines));
        }
        try {
            Path dir = file.toAbsolutePath().getParent();
            if (dir != null) Files.createDirectories(dir);
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, new TomlWriter().writeToString(out));
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write config " + file, e);
        }
    }

    /** Collects value definitions; sections are opened with {@link #push} and closed with {@link #pop}. */
    public static class Builder {
        private final Deque<String> sections = new ArrayDeque<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Set<List<String>> paths = new HashSet<>();
        private List<String> pendingComment = List.of();

        public Builder push(String section) { sections.addLast(section); return this; }

        public Builder pop() {
            if (sections.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            sections.removeLast();
            return this;
        }

        /** Comment lines for the next define. */
        public Builder comment(String... lines) { pendingComment = List.of(lines); return this; }

        public BooleanValue define(String name, boolean defaultValue) { return add(new BooleanValue(path(name), defaultValue)); }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            if (defaultValue instanceof Enum<?>) throw new IllegalArgumentException("use defineEnum for " + name);
            return add(new ConfigValue<>(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            if (min > max || defaultValue < min || defaultValue > max)
                throw new IllegalArgumentException("Bad range for " + name + ": " + defaultValue + " in " + min + " ~ " + max);
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(path(name), defaultValue));
        }

        public ModConfigSpec build() {
            if (!sections.isEmpty()) throw new IllegalStateException("build() with unclosed sections " + sections);
            return new ModConfigSpec(values);
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(sections);
            p.add(name);
            if (!paths.add(p)) throw new IllegalArgumentException("Config value defined twice: " + String.join(".", p));
            return List.copyOf(p);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = pendingComment;
            pendingComment = List.of();
            values.add(value);
            return value;
        }
    }

    /** One value: its dotted path, default and current value. Reads and writes lock the owning spec. */
    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        List<String> comment = List.of();
        private ModConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = Objects.requireNonNull(defaultValue, "default of " + path);
            this.value = defaultValue;
        }

        private Object lock() { return spec != null ? spec : this; }

        public T get() { synchronized (lock()) { return value; } }

        public void set(T newValue) {
            Objects.requireNonNull(newValue, "config value " + path);
            synchronized (lock()) { value = newValue; }
        }

        /** Writes the whole spec this value belongs to. */
        public void save() {
            if (spec == null) throw new IllegalStateException("save() on a value whose spec was never built: " + path);
            spec.save();
        }

        public List<String> getPath() { return path; }

        public T getDefault() { return defaultValue; }

        /** The file's raw value as T, or null if it is not acceptable. */
        @SuppressWarnings("unchecked")
        T convert(Object raw) { return defaultValue.getClass().isInstance(raw) ? (T) raw : null; }

        /** What goes into the file. */
        Object stored() { return value; }

        /** Extra comment line (range, allowed values), or null. */
        String extraComment() { return null; }

        void reset() { value = defaultValue; }

        /** Takes the file's value; false (after a warning, with the default taken) if it is missing or invalid. */
        boolean load(Object raw, Path file) {
            T v = raw == null ? null : convert(raw);
            if (v == null) {
                LOGGER.warn("Config {}: {} is {}; using default {}", file, String.join(".", path),
                        raw == null ? "missing" : "invalid (" + raw + ")", stored(defaultValue));
                value = defaultValue;
                return false;
            }
            value = v;
            return true;
        }

        Object stored(T v) { return v; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) { super(path, defaultValue); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int defaultValue, int min, int max) { super(path, defaultValue); this.min = min; this.max = max; }

        @Override Integer convert(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) return null;
            long l = ((Number) raw).longValue();
            return l >= min && l <= max ? (int) l : null;
        }

        @Override String extraComment() { return "Range: " + min + " ~ " + max; }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(List<String> path, E defaultValue) { super(path, defaultValue); this.type = defaultValue.getDeclaringClass(); }

        @Override E convert(Object raw) {
            if (!(raw instanceof String s)) return null;
            for (E e : type.getEnumConstants()) if (e.name().equals(s)) return e;
            return null;
        }

        @Override Object stored() { return get().name(); }
        @Override Object stored(E v) { return v.name(); }

        @Override String extraComment() {
            return "Allowed Values: " + Arrays.stream(type.getEnumConstants()).map(Enum::name).collect(Collectors.joining(", "));
        }
    }
}
