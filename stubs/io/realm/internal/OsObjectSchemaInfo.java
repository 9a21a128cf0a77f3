// Stand-in for Realm (native only, cannot load on the JVM): the expected schema of one model class.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OsObjectSchemaInfo {

    /**
     * One persisted field: its name in the model class, its type and whether it is the primary key.
     */
    public static final class Property {
        public final String name;
        public final RealmFieldType type;
        public final boolean isPrimaryKey;

        Property(String name, RealmFieldType type, boolean isPrimaryKey) {
            this.name = name;
            this.type = type;
            this.isPrimaryKey = isPrimaryKey;
        }
    }

    public static final class Builder {
        private final String className;
        private final List<Property> properties = new ArrayList<>();

        public Builder(String className) {
            this.className = className;
        }

        public Builder addPersistedProperty(String name, RealmFieldType type, boolean isPrimaryKey) {
            for (Property property : properties) {
                if (property.name.equals(name)) {
                    throw new IllegalArgumentException("Field '" + name + "' is declared twice in " + className);
                }
                if (isPrimaryKey && property.isPrimaryKey) {
                    throw new IllegalArgumentException(className + " can have only one primary key");
                }
            }
            properties.add(new Property(name, type, isPrimaryKey));
            return this;
        }

        public OsObjectSchemaInfo build() {
            return new OsObjectSchemaInfo(className, properties);
        }
    }

    private final String className;
    private final List<Property> properties;

    private OsObjectSchemaInfo(String className, List<Property> properties) {
        this.className = className;
        this.properties = Collections.unmodifiableList(new ArrayList<>(properties));
    }

    public String getClassName() {
        return className;
    }

    /**
     * In declaration order; a property's index is its column key.
     */
    public List<Property> getProperties() {
        return properties;
    }
}
