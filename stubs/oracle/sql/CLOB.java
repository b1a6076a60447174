// Stand-in for outside code that can't be had here: the maker's CLOB value class.
package oracle.sql;

import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

import oracle.jdbc.OracleConnection;

/**
 * A character large object, over a JDBC Clob.
 */
public class CLOB extends Datum
{
   /** A temporary CLOB that lasts the session. */
   public static final int DURATION_SESSION = 10;

   public CLOB(Clob clob)
   {
      super(clob);
   }

   /**
    * A new empty CLOB of the connection; cache and duration are not needed here.
    */
   public static CLOB createTemporary(OracleConnection conn, boolean cache, int duration)
      throws SQLException
   {
      return new CLOB(conn.createClob());
   }

   /**
    * A writer into the CLOB from position pos, where 1 is the start.
    */
   public Writer setCharacterStream(long pos) throws SQLException
   {
      return ((Clob) toJdbc()).setCharacterStream(pos);
   }
}
