// Stand-in for outside code that can't be had here: the maker's XA connection cache.
package oracle.jdbc.pool;

import java.sql.SQLException;

/**
 * A data source; the stand-in keeps no cache.
 */
public class OracleXAConnectionCacheImpl extends OracleConnectionCacheImpl
{
   public OracleXAConnectionCacheImpl() throws SQLException
   {
   }

   /**
    * A data source with the URL, user and password of the given one.
    */
   public OracleXAConnectionCacheImpl(OracleConnectionPoolDataSource ocpds) throws SQLException
   {
      super(ocpds);
   }
}
