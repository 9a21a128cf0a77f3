// Stand-in for Realm (native only, cannot load on the JVM): the type of every object a realm stores.
package io.realm;

public interface RealmModel {
}
