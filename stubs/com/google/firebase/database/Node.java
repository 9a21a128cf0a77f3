// Stand-in for Firebase Realtime Database (not served here): one immutable node of the in-memory tree.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * A location's value: either a leaf (String, Long, Double or Boolean) or a branch with at least one
 * child, plus an optional priority (Double or String). An empty location is null, never a Node.
 * Nodes are never changed; a write builds new nodes along its path and shares the rest.
 */
final class Node {

    /** Firebase key order: keys that are 32-bit integers first, by value, then the rest as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asIntKey(a);
            Integer ib = asIntKey(b);
            if (ia != null && ib != null) {
                int c = ia.compareTo(ib);
                return c != 0 ? c : Integer.compare(a.length(), b.length());
            }
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    final Object leaf;
    final TreeMap<String, Node> children;
    final Object priority;

    private Node(Object leaf, TreeMap<String, Node> children, Object priority) {
        this.leaf = leaf;
        this.children = children;
        this.priority = priority;
    }

    static Node leaf(Object value, Object priority) {
        return new Node(value, new TreeMap<String, Node>(KEY_ORDER), priority);
    }

    /** A branch of the given children, or null when there are none (an empty location). */
    static Node branch(TreeMap<String, Node> children, Object priority) {
        if (children.isEmpty()) return null;
        return new Node(null, children, priority);
    }

    boolean isLeaf() {
        return leaf != null;
    }

    Node child(String key) {
        return children.get(key);
    }

    /** Follows a relative path ("a/b"); null when any step is missing. */
    Node descendant(List<String> path) {
        Node n = this;
        for (String key : path) {
            if (n == null) return null;
            n = n.child(key);
        }
        return n;
    }

    /** This node with one child replaced (or removed when child is null); a leaf becomes a branch. */
    Node withChild(String key, Node child) {
        TreeMap<String, Node> copy = new TreeMap<>(KEY_ORDER);
        if (!isLeaf()) copy.putAll(children);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return branch(copy, priority);
    }

    Node withPriority(Object newPriority) {
        return new Node(leaf, children, newPriority);
    }

    /** The value as Firebase hands it out: leaf value, List for array-like keys, else a Map. */
    Object toJava() {
        if (isLeaf()) return leaf;
        boolean allIndexes = true;
        int maxIndex = -1;
        for (String key : children.keySet()) {
            Integer i = asIntKey(key);
            if (i == null || i < 0) {
                allIndexes = false;
                break;
            }
            maxIndex = Math.max(maxIndex, i);
        }
        if (allIndexes && maxIndex < 2 * children.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(maxIndex + 1, null));
            for (Map.Entry<String, Node> e : children.entrySet())
                list.set(Integer.parseInt(e.getKey()), e.getValue().toJava());
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Node> e : children.entrySet())
            map.put(e.getKey(), e.getValue().toJava());
        return map;
    }

    /**
     * Converts a value given to setValue into a node, replacing ServerValue.TIMESTAMP placeholders
     * with now. Maps, lists, strings, booleans, numbers, enums and objects (read through their
     * public getters and fields) are accepted; null and empty containers give null.
     */
    static Node fromJava(Object value, Object priority, long now) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean)
            return leaf(value, priority);
        if (value instanceof Number)
            return leaf(normalizeNumber((Number) value), priority);
        if (value instanceof Enum)
            return leaf(((Enum<?>) value).name(), priority);
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (ServerValue.isTimestamp(map)) return leaf(now, priority);
            TreeMap<String, Node> children = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Node child = fromJava(e.getValue(), null, now);
                if (child != null) children.put(String.valueOf(e.getKey()), child);
            }
            return branch(children, priority);
        }
        if (value instanceof Collection) {
            TreeMap<String, Node> children = new TreeMap<>(KEY_ORDER);
            int i = 0;
            for (Object item : (Collection<?>) value) {
                Node child = fromJava(item, null, now);
                if (child != null) children.put(String.valueOf(i), child);
                i++;
            }
            return branch(children, priority);
        }
        return fromJava(beanProperties(value), priority, now);
    }

    /** Priorities are numbers (kept as Double) or strings; the timestamp placeholder gives now. */
    static Object normalizePriority(Object priority, long now) {
        if (priority == null || priority instanceof String) return priority;
        if (priority instanceof Number) return ((Number) priority).doubleValue();
        if (priority instanceof Map && ServerValue.isTimestamp((Map<?, ?>) priority)) return (double) now;
        throw new IllegalArgumentException("Invalid Firebase Database priority: " + priority);
    }

    /** Whole numbers are kept as Long, others as Double, as Firebase returns them. */
    private static Object normalizeNumber(Number n) {
        if (n instanceof Double || n instanceof Float || n instanceof java.math.BigDecimal) {
            double d = n.doubleValue();
            if (!Double.isInfinite(d) && d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15)
                return (long) d;
            return d;
        }
        return n.longValue();
    }

    private static Map<String, Object> beanProperties(Object bean) {
        Map<String, Object> props = new HashMap<>();
        Class<?> type = bean.getClass();
        try {
            for (Field f : type.getFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m)) continue;
                props.put(f.getName(), f.get(bean));
            }
            for (Method method : type.getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                        || method.getDeclaringClass() == Object.class) continue;
                String name = method.getName();
                String prop = null;
                if (name.startsWith("get") && name.length() > 3)
                    prop = name.substring(3);
                else if (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class))
                    prop = name.substring(2);
                if (prop == null) continue;
                prop = Character.toLowerCase(prop.charAt(0)) + prop.substring(1);
                props.put(prop, method.invoke(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot serialize " + type.getName(), e);
        }
        return props;
    }

    static Integer asIntKey(String key) {
        if (key.isEmpty() || key.length() > 11) return null;
        if (key.equals("0")) return 0;
        int start = key.charAt(0) == '-' ? 1 : 0;
        if (start == key.length() || key.charAt(start) == '0') return null;
        for (int i = start; i < key.length(); i++)
            if (!Character.isDigit(key.charAt(i))) return null;
        long v = Long.parseLong(key);
        if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE) return null;
        return (int) v;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Node)) return false;
        Node n = (Node) o;
        return Objects.equals(leaf, n.leaf) && Objects.equals(priority, n.priority)
                && children.equals(n.children);
    }

    @Override
    public int hashCode() {
        return Objects.hash(leaf, priority, children);
    }
}
