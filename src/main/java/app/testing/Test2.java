/*
 * A method annotation kept at run time. It names an expected Throwable type and holds a long
 * timeout that defaults to zero.
 */
package app.testing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Test2 {
    /** Default for {@link #expected()}: no exception is expected. */
    public static class NoExceptionThrown extends Throwable{
        /**
         * The private constructor stops code outside this class from creating or throwing an
         * instance, so the default can never equal an exception actually thrown.
         */
        private NoExceptionThrown() {}
    }
    Class <? extends Throwable> expected() default NoExceptionThrown.class;
    long timeout() default 0l;
}
