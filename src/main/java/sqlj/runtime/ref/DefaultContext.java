/*
 * Concrete connection context adding nothing beyond the inherited connection and execution context
 * handling.
 */
package sqlj.runtime.ref;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The default connection context class.
 */
public class DefaultContext extends ConnectionContextImpl
{
   public DefaultContext(Connection conn) throws SQLException
   {
      super(conn);
   }
}
