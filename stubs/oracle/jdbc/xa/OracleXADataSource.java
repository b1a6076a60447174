// Stand-in for outside code that can't be had here: the maker's XA data source base class.
package oracle.jdbc.xa;

import java.sql.SQLException;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;

/**
 * A data source; the stand-in has no distributed transactions.
 */
public abstract class OracleXADataSource extends OracleConnectionPoolDataSource
{
   public OracleXADataSource() throws SQLException
   {
   }
}
