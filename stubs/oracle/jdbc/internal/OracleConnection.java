// Stand-in for outside code that can't be had here: the maker's internal connection interface.
package oracle.jdbc.internal;

import java.sql.SQLException;

import oracle.jdbc.driver.OracleCloseCallback;

/**
 * A connection of the stand-in driver, with a callback run around its close.
 */
public interface OracleConnection extends oracle.jdbc.OracleConnection
{
   /**
    * Remembers the callback and its object; close() then calls beforeClose, closes, then afterClose.
    */
   void registerCloseCallback(OracleCloseCallback cb, Object userObject) throws SQLException;
}
