// Stand-in for Realm (native only, cannot load on the JVM): the stored types of fields.
package io.realm;

public enum RealmFieldType {
    STRING,
    BOOLEAN
}
