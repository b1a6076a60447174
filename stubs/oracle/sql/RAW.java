// Stand-in for outside code that can't be had here: the maker's RAW value class.
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A binary value.
 */
public class RAW extends Datum
{
   public RAW(byte[] bytes)
   {
      super(bytes);
   }

   /**
    * The bytes as a stream.
    */
   public InputStream binaryStreamValue()
   {
      return new ByteArrayInputStream((byte[]) toJdbc());
   }
}
