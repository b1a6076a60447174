/*
 * Gives SQLJ code connection contexts drawn from an Oracle XA connection cache. Either constructor
 * names the instance and then builds an OracleConnectionContextFactory around it. Every getContext
 * and getDefaultContext overload is a direct call into that factory. The cache can be created
 * empty or on top of an existing OracleConnectionPoolDataSource, and in both cases the factory is
 * created last.
 */
package oracle.sqlj.runtime;

import java.sql.SQLException;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;
import oracle.jdbc.pool.OracleXAConnectionCacheImpl;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ConnectionContextFactory;
import sqlj.runtime.SqljDataSource;
import sqlj.runtime.ref.DefaultContext;

/**
 * Inherits its pooling from OracleXAConnectionCacheImpl and adds only SqljDataSource context
 * creation.
 */
public class OracleSqljXAConnectionCacheImpl extends OracleXAConnectionCacheImpl
        implements SqljDataSource {

  // ConnectionContext factory
  private ConnectionContextFactory m_ctxFactory = null;

  /**
   * The no-argument form relies on the superclass default constructor, which can throw
   * SQLException.
   */
  public OracleSqljXAConnectionCacheImpl() throws SQLException
  {
    super.dataSourceName = "OracleSqljXAConnectionCacheImpl";
    // Construct the ConnectionContext factory
    m_ctxFactory = new OracleConnectionContextFactory(this);
  }
  
  /**
   * Builds the cache over a caller-supplied connection pool data source. Java requires super(pool)
   * to come first, so the name and the factory are set only after the superclass has finished its
   * own setup.
   */
  public OracleSqljXAConnectionCacheImpl (OracleConnectionPoolDataSource pool)
  throws SQLException {
    super(pool);
    // Assigned after the superclass constructor has run, so this value is what the field holds
    // once construction ends.
    super.dataSourceName = "OracleSqljXAConnectionCacheImpl";
    // Construct the ConnectionContext factory
    m_ctxFactory = new OracleConnectionContextFactory(this);
  }
  
  /**
   * Class name for OracleSqljXADataSource in client-side deployment.
   */
  private static final String clientSqljXADS =
          "oracle.sqlj.runtime.client.OracleSqljXADataSource";
  
  /**
   * Class name for OracleSqljXADataSource in server-side deployment.
   */
  private static final String serverSqljXADS =
          "oracle.sqlj.runtime.OracleSqljXADataSource";
    
  /**
   * All the context methods below delegate straight to m_ctxFactory. This class adds no
   * validation, caching or error translation, so SQLExceptions come back from the factory as
   * thrown.
   */
  public ConnectionContext getContext (Class ctxClass) throws SQLException {
    return m_ctxFactory.getContext(ctxClass);
  }
 
  public ConnectionContext getContext(Class ctxClass, 
                                      String user, String password)
  throws SQLException {
    return m_ctxFactory.getContext(ctxClass, user, password);
  }
  
  public ConnectionContext getContext(Class ctxClass, 
                                      String user, String password,
                                      boolean autoCommit) 
  throws SQLException {
    return m_ctxFactory.getContext(ctxClass, user, password, autoCommit);
  }
  
  public ConnectionContext getContext(Class ctxClass, boolean autoCommit)
    throws SQLException {
    return m_ctxFactory.getContext(ctxClass, autoCommit);
  }
  
  /**
   * The DefaultContext forms skip the class argument. The no-argument form leaves user, password
   * and autoCommit entirely to the factory.
   */
  public DefaultContext getDefaultContext()
  throws SQLException {
    return m_ctxFactory.getDefaultContext();
  }
  
  public DefaultContext getDefaultContext(String user, String password)
  throws SQLException {
    return m_ctxFactory.getDefaultContext(user, password);
  }
  
  // convenience method that automatically sets autoCommit mode
  public DefaultContext getDefaultContext(String user, String password,
                                          boolean autoCommit)
  throws SQLException {
    return m_ctxFactory.getDefaultContext(user, password, autoCommit);
  }
  public DefaultContext getDefaultContext(boolean autoCommit)
  throws SQLException {
    return m_ctxFactory.getDefaultContext(autoCommit);
  }
}
