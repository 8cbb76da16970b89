// Stand-in for Minecraft's TagParser (net.minecraft.nbt), which no registry here serves.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Reads SNBT: compounds, lists, quoted ({@code "} or {@code '}) and bare keys and strings (bare values
 * may contain {@code :}), ints, {@code 5b}/{@code 5s}/{@code 5L}, {@code 1.5f}/{@code 1.5d}/{@code 1.5},
 * {@code true}/{@code false} as bytes. A bare number out of its type's range reads as a string.
 */
public final class TagParser {
    private static final String INT = "[-+]?(?:0|[1-9][0-9]*)";
    private static final String DEC = "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:[eE][-+]?[0-9]+)?";
    private static final Pattern BYTE = Pattern.compile(INT + "[bB]"), SHORT = Pattern.compile(INT + "[sS]"),
            LONG = Pattern.compile(INT + "[lL]"), INTEGER = Pattern.compile(INT),
            FLOAT = Pattern.compile(DEC + "[fF]"), DOUBLE = Pattern.compile(DEC + "[dD]"),
            BARE_DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:[eE][-+]?[0-9]+)?");

    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    /** Parses {@code text} as one compound; anything after it but whitespace is an error. */
    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        p.ws();
        CompoundTag tag = p.compound();
        p.ws();
        if (p.pos < text.length()) throw p.error("Trailing data found");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        int from = Math.max(0, pos - 10);
        return new CommandSyntaxException(message + " at position " + pos + ": " + (from > 0 ? "..." : "")
                + s.substring(from, Math.min(pos, s.length())) + "<--[HERE]");
    }

    private void ws() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }

    private boolean at(char c) { return pos < s.length() && s.charAt(pos) == c; }

    private void expect(char c) throws CommandSyntaxException {
        ws();
        if (!at(c)) throw error("Expected '" + c + "'");
        pos++;
    }

    private static boolean bare(char c, boolean colon) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9'
                || c == '_' || c == '-' || c == '.' || c == '+' || colon && c == ':';
    }

    private String unquoted(boolean colon) {
        int start = pos;
        while (pos < s.length() && bare(s.charAt(pos), colon)) pos++;
        return s.substring(start, pos);
    }

    private String quoted() throws CommandSyntaxException {
        char q = s.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (pos >= s.length()) throw error("Unclosed quoted string");
            char c = s.charAt(pos++);
            if (c == q) return sb.toString();
            if (c != '\\') { sb.append(c); continue; }
            if (pos >= s.length()) throw error("Unclosed quoted string");
            char e = s.charAt(pos++);
            switch (e) {
                case '\\', '"', '\'' -> sb.append(e);
                case 'n' -> sb.append('\n');
                case 't' -> sb.append('\t');
                case 'r' -> sb.append('\r');
                default -> { pos--; throw error("Invalid escape sequence '\\" + e + "'"); }
            }
        }
    }

    private String key() throws CommandSyntaxException {
        ws();
        if (at('"') || at('\'')) return quoted();
        String key = unquoted(false);
        if (key.isEmpty()) throw error("Expected key");
        return key;
    }

    private Tag value() throws CommandSyntaxException {
        ws();
        if (at('{')) return compound();
        if (at('[')) return list();
        if (at('"') || at('\'')) return StringTag.valueOf(quoted());
        String token = unquoted(true);
        if (token.isEmpty()) throw error("Expected value");
        return typed(token);
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        ws();
        if (at('}')) { pos++; return tag; }
        while (true) {
            String key = key();
            expect(':');
            tag.put(key, value());
            ws();
            if (at(',')) { pos++; continue; }
            if (at('}')) { pos++; return tag; }
            throw error("Expected ',' or '}'");
        }
    }

    /**
     * Typed arrays such as [I;1,2] fail here with "Expected ',' or ']'", while the game's parser
     * reads them as int arrays.
     */
    private ListTag list() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        ws();
        if (at(']')) { pos++; return list; }
        while (true) {
            list.add(value());
            ws();
            if (at(',')) { pos++; continue; }
            if (at(']')) { pos++; return list; }
            throw error("Expected ',' or ']'");
        }
    }

    private static Tag typed(String t) {
        if (t.equals("true")) return ByteTag.valueOf(true);
        if (t.equals("false")) return ByteTag.valueOf(false);
        String cut = t.substring(0, t.length() - 1);
        try {
            if (INTEGER.matcher(t).matches()) return IntTag.valueOf(Integer.parseInt(t));
            if (BYTE.matcher(t).matches()) return ByteTag.valueOf(Byte.parseByte(cut));
            if (SHORT.matcher(t).matches()) return ShortTag.valueOf(Short.parseShort(cut));
            if (LONG.matcher(t).matches()) return LongTag.valueOf(Long.parseLong(cut));
            if (FLOAT.matcher(t).matches()) return finite(Float.parseFloat(cut), FloatTag::valueOf, t);
            if (DOUBLE.matcher(t).matches()) return finite(Double.parseDouble(cut), DoubleTag::valueOf, t);
            if (BARE_DOUBLE.matcher(t).matches()) return finite(Double.parseDouble(t), DoubleTag::valueOf, t);
        } catch (NumberFormatException outOfRange) {
            // falls through to a string, as the game does
        }
        return StringTag.valueOf(t);
    }

    private static <N extends Number> Tag finite(N n, Function<N, Tag> make, String t) {
        return Double.isFinite(n.doubleValue()) ? make.apply(n) : StringTag.valueOf(t);
    }
}
