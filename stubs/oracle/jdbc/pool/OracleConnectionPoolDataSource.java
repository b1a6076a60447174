// Stand-in for outside code that can't be had here: the maker's pooled-connection data source.
package oracle.jdbc.pool;

import java.sql.SQLException;

/**
 * A data source; the stand-in keeps no pool.
 */
public class OracleConnectionPoolDataSource extends OracleDataSource
{
   public OracleConnectionPoolDataSource() throws SQLException
   {
   }
}
