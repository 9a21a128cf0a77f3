// Stand-in for Realm (native only, cannot load on the JVM): the tables of a realm and their columns.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Table;

import java.util.Map;

public class RealmSchema {

    private final Map<Class<? extends RealmModel>, Table> tables;

    RealmSchema(Map<Class<? extends RealmModel>, Table> tables) {
        this.tables = tables;
    }

    public ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        return getTable(clazz).getColumnInfo();
    }

    Table getTable(Class<? extends RealmModel> clazz) {
        Table table = tables.get(clazz);
        if (table == null) {
            throw new IllegalArgumentException(clazz + " is not part of the schema for this Realm.");
        }
        return table;
    }

    Iterable<Table> getTables() {
        return tables.values();
    }
}
