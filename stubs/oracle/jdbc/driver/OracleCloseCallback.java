// Stand-in for outside code that can't be had here: the maker's connection close callback.
package oracle.jdbc.driver;

import oracle.jdbc.internal.OracleConnection;

/**
 * Called by a connection's close(), before and after the connection is closed.
 */
public interface OracleCloseCallback
{
   void beforeClose(OracleConnection conn, Object userObject);

   void afterClose(Object userObject);
}
