// Stand-in for outside code that can't be had here: the maker's connection cache.
package oracle.jdbc.pool;

import java.sql.SQLException;

/**
 * A data source; the stand-in keeps no cache.
 */
public class OracleConnectionCacheImpl extends OracleDataSource
{
   public OracleConnectionCacheImpl() throws SQLException
   {
   }

   /**
    * A data source with the URL, user and password of the given one.
    */
   public OracleConnectionCacheImpl(OracleConnectionPoolDataSource ocpds) throws SQLException
   {
      url = ocpds.url;
      user = ocpds.user;
      password = ocpds.password;
   }
}
