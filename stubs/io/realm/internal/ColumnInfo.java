// Stand-in for Realm (native only, cannot load on the JVM): the columns of one model class, read and written through the model's fields.
package io.realm.internal;

import io.realm.RealmFieldType;
import io.realm.RealmModel;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Column keys are the property indexes of the class's OsObjectSchemaInfo. Each column is bound to
 * the model field of the same name, so a stored object's values live in its own fields.
 */
public abstract class ColumnInfo {

    private final Class<? extends RealmModel> modelClass;
    private final String className;
    private final String[] names;
    private final RealmFieldType[] types;
    private final Field[] fields;
    private final Map<String, Long> keysByName = new HashMap<>();
    private long primaryKeyColumnKey = -1;

    protected ColumnInfo(OsObjectSchemaInfo schemaInfo, Class<? extends RealmModel> modelClass) {
        this.modelClass = modelClass;
        this.className = schemaInfo.getClassName();
        List<OsObjectSchemaInfo.Property> properties = schemaInfo.getProperties();
        int count = properties.size();
        names = new String[count];
        types = new RealmFieldType[count];
        fields = new Field[count];
        for (int i = 0; i < count; i++) {
            OsObjectSchemaInfo.Property property = properties.get(i);
            names[i] = property.name;
            types[i] = property.type;
            fields[i] = findField(modelClass, property.name);
            keysByName.put(property.name, (long) i);
            if (property.isPrimaryKey) {
                primaryKeyColumnKey = i;
            }
        }
    }

    private static Field findField(Class<?> modelClass, String name) {
        for (Class<?> c = modelClass; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // declared higher up
            }
        }
        throw new IllegalStateException("Field '" + name + "' not found in " + modelClass.getName());
    }

    public Class<? extends RealmModel> getModelClass() {
        return modelClass;
    }

    public String getClassName() {
        return className;
    }

    public int getColumnCount() {
        return names.length;
    }

    /**
     * -1 when the class has no such field.
     */
    public long getColumnKey(String fieldName) {
        Long key = keysByName.get(fieldName);
        return key == null ? -1 : key;
    }

    public String getColumnName(long columnKey) {
        return names[(int) columnKey];
    }

    public RealmFieldType getColumnType(long columnKey) {
        return types[(int) columnKey];
    }

    /**
     * -1 when the class has no primary key.
     */
    public long getPrimaryKeyColumnKey() {
        return primaryKeyColumnKey;
    }

    public Object getValue(RealmModel object, long columnKey) {
        try {
            return fields[(int) columnKey].get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fields are required: a null value is refused.
     */
    public void setValue(RealmModel object, long columnKey, Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field '"
                    + names[(int) columnKey] + "' of " + className + " to null");
        }
        try {
            fields[(int) columnKey].set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
