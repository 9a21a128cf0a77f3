// Stand-in for Realm (native only, cannot load on the JVM): names the model classes of a schema.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A module class given to RealmConfiguration.Builder.modules. Its schema is handled by the class
 * io.realm.&lt;ModuleSimpleName&gt;Mediator.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {
    Class<?>[] classes() default {};
}
