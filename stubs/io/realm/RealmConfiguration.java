// Stand-in for Realm (native only, cannot load on the JVM): which realm to open and its schema.
package io.realm;

import io.realm.annotations.RealmModule;
import io.realm.internal.RealmProxyMediator;

/**
 * Realms are kept in memory for the life of the process; the name tells them apart.
 */
public class RealmConfiguration {

    private final String realmFileName;
    private final long schemaVersion;
    private final RealmProxyMediator schemaMediator;

    private RealmConfiguration(String realmFileName, long schemaVersion, RealmProxyMediator schemaMediator) {
        this.realmFileName = realmFileName;
        this.schemaVersion = schemaVersion;
        this.schemaMediator = schemaMediator;
    }

    public String getRealmFileName() {
        return realmFileName;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public RealmProxyMediator getSchemaMediator() {
        return schemaMediator;
    }

    public static class Builder {
        private String fileName = "default.realm";
        private long schemaVersion;
        private Object module;

        /**
         * Needs no prior setup here, whereas Realm's no-argument Builder throws
         * IllegalStateException unless Realm.init(Context) was called first.
         */
        public Builder() {
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.fileName = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        /**
         * The module's class must carry @RealmModule; its schema comes from the generated class
         * io.realm.&lt;ModuleSimpleName&gt;Mediator.
         */
        public Builder modules(Object baseModule) {
            if (baseModule == null) {
                throw new IllegalArgumentException("A module must be provided");
            }
            if (!baseModule.getClass().isAnnotationPresent(RealmModule.class)) {
                throw new IllegalArgumentException(baseModule.getClass().getCanonicalName()
                        + " is not a RealmModule. Add @RealmModule to the class definition.");
            }
            this.module = baseModule;
            return this;
        }

        public RealmConfiguration build() {
            if (module == null) {
                // Realm falls back to its default module when none is given; this stub has no
                // default module and refuses to build.
                throw new IllegalStateException("No module given: call modules() with the schema's @RealmModule");
            }
            return new RealmConfiguration(fileName, schemaVersion, mediatorOf(module));
        }

        private static RealmProxyMediator mediatorOf(Object module) {
            String mediatorName = "io.realm." + module.getClass().getSimpleName() + "Mediator";
            try {
                java.lang.reflect.Constructor<?> constructor = Class.forName(mediatorName).getDeclaredConstructor();
                constructor.setAccessible(true);
                return (RealmProxyMediator) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                // Realm reports a missing mediator with RealmException; this stub throws
                // IllegalArgumentException instead.
                throw new IllegalArgumentException("Could not find " + mediatorName, e);
            }
        }
    }
}
