// Stand-in for Realm (native only, cannot load on the JVM): the expected schema of a whole realm.
package io.realm.internal;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class OsSchemaInfo {

    private final Map<String, OsObjectSchemaInfo> objectSchemaInfos = new HashMap<>();

    public OsSchemaInfo(Collection<OsObjectSchemaInfo> objectSchemaInfoList) {
        for (OsObjectSchemaInfo info : objectSchemaInfoList) {
            objectSchemaInfos.put(info.getClassName(), info);
        }
    }

    public OsObjectSchemaInfo getObjectSchemaInfo(String className) {
        OsObjectSchemaInfo info = objectSchemaInfos.get(className);
        if (info == null) {
            throw new IllegalStateException("Class '" + className + "' is not in the schema");
        }
        return info;
    }
}
