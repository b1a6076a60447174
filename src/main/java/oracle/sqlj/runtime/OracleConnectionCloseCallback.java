/*
 * Closes the SQLJ connection context given as the user object just before the Oracle driver closes
 * its connection.
 */
package oracle.sqlj.runtime;

import java.sql.SQLException;

import oracle.jdbc.driver.OracleCloseCallback;
import oracle.jdbc.internal.OracleConnection;

import sqlj.runtime.ConnectionContext;

public class OracleConnectionCloseCallback implements OracleCloseCallback
{
   public void afterClose(Object userObject)
   {
      // nothing to do
   }

   public void beforeClose(OracleConnection connection, Object userObject)
   {
      ConnectionContext connCtx = (ConnectionContext)userObject;
      try {
         // false keeps the context from closing the connection itself; a failure is printed, not
         // rethrown.
         connCtx.close(false);
      }
      catch (SQLException ex) {
         ex.printStackTrace();
      }
   }
}
