/*
 * A consumer callback whose accept may throw IOException, usable as a lambda.
 */
package bom.stream;

import java.io.IOException;

@FunctionalInterface
public interface IoConsumer<T> {

   void accept( T t ) throws IOException;

}
