// Stand-in for Minecraft's HolderSet (net.minecraft.core), which no registry here serves.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    abstract class ListBacked<T> implements HolderSet<T> {
        protected abstract List<Holder<T>> contents();

        @Override public Stream<Holder<T>> stream() { return contents().stream(); }
        @Override public int size() { return contents().size(); }
        @Override public Iterator<Holder<T>> iterator() { return contents().iterator(); }
    }

    /** The holders of one tag. */
    final class Named<T> extends ListBacked<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents;

        /**
         * Contents are copied once and fixed here, while the game's named set gets its holders
         * bound later.
         */
        public Named(TagKey<T> key, List<Holder<T>> contents) {
            this.key = key;
            this.contents = List.copyOf(contents);
        }

        public TagKey<T> key() { return key; }
        @Override protected List<Holder<T>> contents() { return contents; }
    }
}
