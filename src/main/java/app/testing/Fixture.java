/*
 * A class-level annotation kept at run time that carries a MethodSortOrder for reflective readers.
 */
package app.testing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import runner.MethodSortOrder;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Fixture {
    // Omitting the value yields MethodSortOrder.DEFAULT.
    MethodSortOrder value() default MethodSortOrder.DEFAULT;
}
