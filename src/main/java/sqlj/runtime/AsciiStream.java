package sqlj.runtime;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A stream of ascii data handed to or read from a statement.
 */
public class AsciiStream extends FilterInputStream
{
   public AsciiStream(InputStream in)
   {
      super(in);
   }
}
