/*
 * Runtime annotation on a type that names the AbstractDescriptor subclass describing it. Because
 * of @Inherited, subclasses carry it too.
 */
package meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DescribedBy {
    Class<? extends AbstractDescriptor> value();
}
