// Stand-in for Realm (native only, cannot load on the JVM): options of copyOrUpdate; none is defined here.
package io.realm;

public enum ImportFlag {
}
