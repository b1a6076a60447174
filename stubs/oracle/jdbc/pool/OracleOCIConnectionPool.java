// Stand-in for outside code that can't be had here: the maker's OCI connection pool.
package oracle.jdbc.pool;

import java.sql.SQLException;

/**
 * A data source; the stand-in keeps no pool.
 */
public class OracleOCIConnectionPool extends OracleDataSource
{
   public OracleOCIConnectionPool() throws SQLException
   {
   }
}
