/*
 * Extends the Oracle connection pool data source so it also hands out SQLJ connection contexts.
 * Each getContext and getDefaultContext overload passes its arguments unchanged to a single
 * context factory. The only constructor builds that factory over this data source after the
 * superclass is set up and the data source name is set.
 */
package oracle.sqlj.runtime;

import java.sql.SQLException;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ConnectionContextFactory;
import sqlj.runtime.SqljConnectionPoolDataSource;
import sqlj.runtime.SqljDataSource;
import sqlj.runtime.ref.DefaultContext;

/**
 * Oracle connection pool data source that also hands out SQLJ connection contexts.
 */
public class OracleSqljConnectionPoolDataSource
         extends OracleConnectionPoolDataSource
         implements SqljConnectionPoolDataSource, SqljDataSource 
{
   /**
    * Set only in the constructor, with this data source as its source; every get method depends on
    * it being non-null.
    */
   private ConnectionContextFactory m_ctxFactory;

   public OracleSqljConnectionPoolDataSource() throws SQLException
   {
      super();
      // Assigned after super() so it overrides any name the parent constructor set.
      dataSourceName = "OracleSqljConnectionPoolDataSource";
      m_ctxFactory   = new OracleConnectionContextFactory(this);
   }

   /**
    * The connection class passes straight through; the factory decides how the context is built.
    */
   public ConnectionContext getContext(Class connClass) throws SQLException
   {
      return m_ctxFactory.getContext(connClass);
   }

   public ConnectionContext getContext(Class connClass,
                                       String userName,
                                       String password) throws SQLException
   {
      return m_ctxFactory.getContext(connClass, userName, password);
   }


   /**
    * User name, password and autoCommit are all forwarded as given, with no checks here.
    */
   public ConnectionContext getContext(Class connClass,
                                       String userName,
                                       String password,
                                       boolean autoCommit) throws SQLException
   {
      return m_ctxFactory.getContext(connClass, userName, password, autoCommit);
   }

   public ConnectionContext getContext(Class connClass,
                                       boolean autoCommit) throws SQLException
   {
      return m_ctxFactory.getContext(connClass, autoCommit);
   }

   public DefaultContext getDefaultContext() throws SQLException
   {
      return m_ctxFactory.getDefaultContext();
   }

   public DefaultContext getDefaultContext(String userName, String password) throws SQLException
   {
      return m_ctxFactory.getDefaultContext(userName, password);
   }

   public DefaultContext getDefaultContext(String userName,
                                           String password,
                                           boolean autoCommit) throws SQLException
   {
      return m_ctxFactory.getDefaultContext(userName, password, autoCommit);
   }

   /**
    * Same as getDefaultContext() but with an explicit auto-commit setting.
    */
   public DefaultContext getDefaultContext(boolean autoCommit) throws SQLException
   {
      return m_ctxFactory.getDefaultContext(autoCommit);
   }
}
