// Stand-in for outside code that can't be had here: the maker's BLOB value class.
package oracle.sql;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * A binary large object, over a JDBC Blob.
 */
public class BLOB extends Datum
{
   public BLOB(Blob blob)
   {
      super(blob);
   }

   public InputStream getBinaryStream() throws SQLException
   {
      return ((Blob) toJdbc()).getBinaryStream();
   }
}
