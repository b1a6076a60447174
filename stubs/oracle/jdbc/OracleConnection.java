// Stand-in for outside code that can't be had here: the maker's connection interface.
package oracle.jdbc;

import java.sql.SQLException;

/**
 * A connection of the stand-in driver.
 */
public interface OracleConnection extends java.sql.Connection
{
   /** The size of the statement cache; the stand-in keeps none, so 0. */
   int getStmtCacheSize() throws SQLException;

   /** The user of the session. */
   String getUserName() throws SQLException;
}
