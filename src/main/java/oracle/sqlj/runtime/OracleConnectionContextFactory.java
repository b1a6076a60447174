/*
 * Hands out connection contexts built on connections drawn from the SqljDataSource given at
 * construction. Each getContext overload gets a connection, with or without a user and password,
 * and sets auto-commit when asked. It then passes the connection to newContext, which calls the
 * context class's (Connection) constructor. Every getDefaultContext overload is the matching
 * getContext with DefaultContext.class, cast back.
 */
package oracle.sqlj.runtime;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.internal.OracleConnection;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ConnectionContextFactory;
import sqlj.runtime.SqljDataSource;
import sqlj.runtime.ref.DefaultContext;

/**
 * Makes connection contexts over the connections of one data source. Closing a context's
 * Oracle connection closes the context first.
 */
public class OracleConnectionContextFactory implements ConnectionContextFactory, Serializable
{
   private SqljDataSource m_ds;

   public OracleConnectionContextFactory(SqljDataSource ds)
   {
      m_ds = ds;
   }

   public ConnectionContext getContext(Class ctxClass) throws SQLException
   {
      return newContext(ctxClass, m_ds.getConnection());
   }

   public ConnectionContext getContext(Class ctxClass, String user, String password)
     throws SQLException
   {
      return newContext(ctxClass, m_ds.getConnection(user, password));
   }

   public ConnectionContext getContext(Class ctxClass, String user, String password,
                                       boolean autoCommit) throws SQLException
   {
      Connection conn = m_ds.getConnection(user, password);
      // Auto-commit is set before the context is constructed, so the new context starts on a
      // connection already in that mode.
      conn.setAutoCommit(autoCommit);
      return newContext(ctxClass, conn);
   }

   public ConnectionContext getContext(Class ctxClass, boolean autoCommit) throws SQLException
   {
      Connection conn = m_ds.getConnection();
      conn.setAutoCommit(autoCommit);
      return newContext(ctxClass, conn);
   }

   public DefaultContext getDefaultContext() throws SQLException
   {
      return (DefaultContext)getContext(DefaultContext.class);
   }

   public DefaultContext getDefaultContext(String user, String password) throws SQLException
   {
      return (DefaultContext)getContext(DefaultContext.class, user, password);
   }

   public DefaultContext getDefaultContext(String user, String password, boolean autoCommit)
     throws SQLException
   {
      return (DefaultContext)getContext(DefaultContext.class, user, password, autoCommit);
   }

   public DefaultContext getDefaultContext(boolean autoCommit) throws SQLException
   {
      return (DefaultContext)getContext(DefaultContext.class, autoCommit);
   }

   /**
    * An instance of the context class through its public (Connection) constructor.
    */
   private static ConnectionContext newContext(Class ctxClass, Connection conn) throws SQLException
   {
      ConnectionContext ctx;
      try
      {
         ctx = (ConnectionContext)ctxClass.getConstructor(new Class[] {Connection.class}).newInstance(new Object[] {conn});
      }
      catch (InvocationTargetException e)
      {
         // InvocationTargetException is itself a ReflectiveOperationException, so this catch must
         // come first; it reports the constructor's own exception as the cause rather than the
         // wrapper.
         throw new SQLException("cannot make a " + ctxClass.getName(), e.getTargetException());
      }
      catch (ReflectiveOperationException e)
      {
         // Reached when the class has no public (Connection) constructor or cannot be instantiated
         // or accessed.
         throw new SQLException("not a context class: " + ctxClass.getName(), e);
      }
      // Only an Oracle connection gets the close callback, registered with the new context so that
      // closing the connection can close the context first; other connections get none.
      if (conn instanceof OracleConnection)
         ((OracleConnection)conn).registerCloseCallback(new OracleConnectionCloseCallback(), ctx);
      return ctx;
   }
}
