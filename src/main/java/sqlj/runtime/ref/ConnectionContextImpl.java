package sqlj.runtime.ref;

import java.sql.Connection;
import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;

/**
 * Base of connection context classes: one connection and one execution context.
 */
public abstract class ConnectionContextImpl implements ConnectionContext
{
   /**
    * Statement cache size of new connections: 0, no cache, unless set.
    */
   private static int m_defaultStmtCacheSize = 0;

   private Connection       m_conn;
   private ExecutionContext m_execCtx = new ExecutionContext();
   private boolean          m_isClosed = false;

   public ConnectionContextImpl(Connection conn) throws SQLException
   {
      m_conn = conn;
   }

   public static void setDefaultStmtCacheSize(int size)
   {
      m_defaultStmtCacheSize = size;
   }

   /**
    * Whether statements are cached by default.
    */
   public static boolean hasStatementCache()
   {
      return m_defaultStmtCacheSize > 0;
   }

   /**
    * Closes the context once, and its connection when closeConnection is true.
    */
   public synchronized void close(boolean closeConnection) throws SQLException
   {
      if (m_isClosed)
         return;
      m_isClosed = true;
      if (closeConnection)
         m_conn.close();
   }

   public void close() throws SQLException
   {
      close(true);
   }

   public boolean isClosed()
   {
      return m_isClosed;
   }

   public Connection getConnection()
   {
      return m_conn;
   }

   public ExecutionContext getExecutionContext()
   {
      return m_execCtx;
   }
}
