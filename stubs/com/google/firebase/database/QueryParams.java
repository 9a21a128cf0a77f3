// Stand-in for Firebase Realtime Database (not served here): ordering, bounds and limit of a query.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * What a Query selects from the children of its location: an ordering (priority by default, key,
 * or a child's value), optional inclusive start and end values in that ordering, and an optional
 * limit from the start or the end. Instances are never changed; each builder call copies.
 */
final class QueryParams {
    static final int BY_PRIORITY = 0;
    static final int BY_KEY = 1;
    static final int BY_CHILD = 2;

    static final QueryParams DEFAULT = new QueryParams();

    private int orderBy = BY_PRIORITY;
    private boolean orderSet;
    private String childPath;
    private boolean hasStart;
    private Object start;
    private boolean hasEnd;
    private Object end;
    private Integer limit;
    private boolean limitFromStart;

    private QueryParams copy() {
        QueryParams p = new QueryParams();
        p.orderBy = orderBy;
        p.orderSet = orderSet;
        p.childPath = childPath;
        p.hasStart = hasStart;
        p.start = start;
        p.hasEnd = hasEnd;
        p.end = end;
        p.limit = limit;
        p.limitFromStart = limitFromStart;
        return p;
    }

    boolean isDefault() {
        return equals(DEFAULT);
    }

    QueryParams orderBy(int order, String child) {
        if (orderSet) throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        QueryParams p = copy();
        p.orderBy = order;
        p.orderSet = true;
        p.childPath = child;
        return p;
    }

    QueryParams startAt(Object value) {
        if (hasStart) throw new IllegalArgumentException("Can't call startAt() or equalTo() multiple times");
        QueryParams p = copy();
        p.hasStart = true;
        p.start = value;
        return p;
    }

    QueryParams endAt(Object value) {
        if (hasEnd) throw new IllegalArgumentException("Can't call endAt() or equalTo() multiple times");
        QueryParams p = copy();
        p.hasEnd = true;
        p.end = value;
        return p;
    }

    QueryParams limit(int count, boolean fromStart) {
        if (count <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        if (limit != null) throw new IllegalArgumentException("Can't call limit on a query with previously set limit!");
        QueryParams p = copy();
        p.limit = count;
        p.limitFromStart = fromStart;
        return p;
    }

    /** The children of node (null or a leaf has none) that this query selects, in query order. */
    LinkedHashMap<String, Node> view(Node node) {
        List<Map.Entry<String, Node>> entries = new ArrayList<>();
        if (node != null) entries.addAll(node.children.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Node>>() {
            @Override
            public int compare(Map.Entry<String, Node> a, Map.Entry<String, Node> b) {
                return compareEntries(a.getKey(), a.getValue(), b.getKey(), b.getValue());
            }
        });
        List<Map.Entry<String, Node>> selected = new ArrayList<>();
        for (Map.Entry<String, Node> e : entries) {
            if (hasStart && compareToBound(e.getKey(), e.getValue(), start) < 0) continue;
            if (hasEnd && compareToBound(e.getKey(), e.getValue(), end) > 0) continue;
            selected.add(e);
        }
        if (limit != null && selected.size() > limit) {
            selected = limitFromStart ? selected.subList(0, limit)
                    : selected.subList(selected.size() - limit, selected.size());
        }
        LinkedHashMap<String, Node> view = new LinkedHashMap<>();
        for (Map.Entry<String, Node> e : selected) view.put(e.getKey(), e.getValue());
        return view;
    }

    /** The value a child is ordered by; key ordering has none. */
    Object indexedValue(Node child) {
        if (orderBy == BY_PRIORITY) return child.priority;
        if (orderBy == BY_CHILD) {
            Node n = child.descendant(Arrays.asList(childPath.split("/")));
            return n == null ? null : (n.isLeaf() ? n.leaf : n);
        }
        return null;
    }

    private int compareEntries(String keyA, Node a, String keyB, Node b) {
        if (orderBy != BY_KEY) {
            int c = compareValues(indexedValue(a), indexedValue(b));
            if (c != 0) return c;
        }
        return Node.KEY_ORDER.compare(keyA, keyB);
    }

    private int compareToBound(String key, Node child, Object bound) {
        // Firebase throws IllegalArgumentException when a number bound is combined with
        // orderByKey(). This stub accepts it and compares keys against the number's string form,
        // so startAt(5.0) bounds keys from "5.0".
        if (orderBy == BY_KEY) return Node.KEY_ORDER.compare(key, String.valueOf(bound));
        return compareValues(indexedValue(child), bound);
    }

    /** null, false, true, numbers, strings, then objects, as Firebase orders values. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return ((Boolean) v) ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QueryParams)) return false;
        QueryParams p = (QueryParams) o;
        return orderBy == p.orderBy && orderSet == p.orderSet && Objects.equals(childPath, p.childPath)
                && hasStart == p.hasStart && Objects.equals(start, p.start)
                && hasEnd == p.hasEnd && Objects.equals(end, p.end)
                && Objects.equals(limit, p.limit) && limitFromStart == p.limitFromStart;
    }

    @Override
    public int hashCode() {
        return Objects.hash(orderBy, orderSet, childPath, hasStart, start, hasEnd, end, limit, limitFromStart);
    }
}
