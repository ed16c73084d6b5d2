package com.elrorio.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creates, fills and copies collections.
 */
public final class CollectionTools {

    private CollectionTools() {
    }

    public static <T> T[] array(T... items) {
        return items;
    }

    /**
     * @return a new modifiable list holding the items in their order
     */
    public static <T> List<T> list(T[] items) {
        return new ArrayList<T>(Arrays.asList(items));
    }

    /**
     * @return a new modifiable set holding the items
     */
    public static <T> Set<T> set(T[] items) {
        return new HashSet<T>(Arrays.asList(items));
    }

    /**
     * Maps each key to the value at the same index.
     *
     * @return a new map that keeps the order of the keys
     */
    public static <K, V> Map<K, V> map(K[] keys, V[] values) {
        Assert.areEqual(keys.length, values.length, null);
        Map<K, V> map = new LinkedHashMap<K, V>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    /**
     * Maps each key to the value at the same position.
     *
     * @return a new map that keeps the order of the keys
     */
    public static <K, V> Map<K, V> map(List<K> keys, List<V> values) {
        Assert.areEqual(keys.size(), values.size(), null);
        Map<K, V> map = new LinkedHashMap<K, V>();
        for (int i = 0; i < keys.size(); i++) {
            map.put(keys.get(i), values.get(i));
        }
        return map;
    }

    /**
     * Adds all items of the source to the target.
     *
     * @return the target
     */
    public static <T> Collection<T> collect(Collection<T> target, Collection<? extends T> source) {
        target.addAll(source);
        return target;
    }

    public static <T> List<T> copy(List<T> list) {
        return new ArrayList<T>(list);
    }

    public static <T> Set<T> copy(Set<T> set) {
        return new HashSet<T>(set);
    }

    public static <K, V> Map<K, V> copy(Map<K, V> map) {
        return new HashMap<K, V>(map);
    }

    /**
     * @return a copy of the map that keeps its iteration order
     */
    public static <K, V> Map<K, V> copyLinked(Map<K, V> map) {
        return new LinkedHashMap<K, V>(map);
    }

    public static <T> List<T> newList() {
        return new ArrayList<T>();
    }

    public static <T> List<T> newLinkedList() {
        return new LinkedList<T>();
    }

    public static <T> Set<T> newSet() {
        return new HashSet<T>();
    }

    public static <T> Set<T> newLinkedSet() {
        return new LinkedHashSet<T>();
    }

    public static <K, V> Map<K, V> newMap() {
        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> newLinkedMap() {
        return new LinkedHashMap<K, V>();
    }

}
