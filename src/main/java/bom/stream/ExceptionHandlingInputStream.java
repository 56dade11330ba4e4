/*
 * A filter stream base that routes IOExceptions from available and from close through handleError,
 * which by default rethrows them. A subclass may override handleError to absorb failures;
 * available then reports 0. Mark support follows the wrapped stream.
 */
package bom.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import util2.StreamUtils;

public abstract class ExceptionHandlingInputStream extends FilterInputStream {

   public ExceptionHandlingInputStream( InputStream delegate ) {
      super( delegate );
   }

   protected void handleError( IOException ioe ) throws IOException {
      throw ioe;
   }

   @Override
   public int available() throws IOException {
      try {
         return super.available();
      } catch ( IOException ioe ) {
         handleError( ioe );
         return 0;
      }
   }

   @Override
   public void close() throws IOException {
      StreamUtils.closeWithErrorHandler( in, this::handleError );
   }

   @Override
   public boolean markSupported() {
      return in.markSupported();
   }

}
