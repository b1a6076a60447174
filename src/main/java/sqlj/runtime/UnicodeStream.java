package sqlj.runtime;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A stream of unicode data handed to or read from a statement.
 */
public class UnicodeStream extends FilterInputStream
{
   public UnicodeStream(InputStream in)
   {
      super(in);
   }
}
