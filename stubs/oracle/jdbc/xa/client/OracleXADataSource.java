// Stand-in for outside code that can't be had here: the maker's client-side XA data source.
package oracle.jdbc.xa.client;

import java.sql.SQLException;

/**
 * A data source; the stand-in has no distributed transactions.
 */
public class OracleXADataSource extends oracle.jdbc.xa.OracleXADataSource
{
   public OracleXADataSource() throws SQLException
   {
   }
}
