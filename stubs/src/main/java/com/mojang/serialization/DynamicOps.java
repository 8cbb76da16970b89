// Stand-in for DataFixerUpper's DynamicOps (com.mojang:datafixerupper), which no registry here serves.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/**
 * A data format the codecs write to and read from (NBT tags here). Maps have string keys.
 * Created lists and maps are new values; the ops never change their inputs.
 */
public interface DynamicOps<T> {
    T empty();

    /** A number of the kind of {@code value}'s class (Integer, Short, Byte, Long, Float, Double). */
    T createNumeric(Number value);

    default T createInt(int value) { return createNumeric(value); }
    default T createShort(short value) { return createNumeric(value); }
    default T createByte(byte value) { return createNumeric(value); }
    default T createLong(long value) { return createNumeric(value); }
    default T createFloat(float value) { return createNumeric(value); }
    default T createDouble(double value) { return createNumeric(value); }

    T createBoolean(boolean value);

    T createString(String value);

    T createList(List<T> elements);

    T createMap(Map<String, T> entries);

    /** Any numeric value. */
    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    /** The elements of a list value, as a new mutable list. */
    DataResult<List<T>> getList(T input);

    /** The entries of a map value, as a new mutable map in the value's order. */
    DataResult<Map<String, T>> getMap(T input);
}
