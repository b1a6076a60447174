package sqlj.runtime;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A stream of binary data handed to or read from a statement.
 */
public class BinaryStream extends FilterInputStream
{
   public BinaryStream(InputStream in)
   {
      super(in);
   }
}
