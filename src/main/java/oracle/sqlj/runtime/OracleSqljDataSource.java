/*
 * Adapts the Oracle JDBC data source to the SQLJ SqljDataSource contract so that SQLJ code can get
 * connection contexts from it. The constructor names the instance and builds one
 * OracleConnectionContextFactory around it. Every getContext and getDefaultContext overload then
 * passes its arguments unchanged to that factory, so the factory alone decides how connections are
 * opened and wrapped.
 */
package oracle.sqlj.runtime;

import java.io.Serializable;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleDataSource;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ConnectionContextFactory;
import sqlj.runtime.SqljDataSource;
import sqlj.runtime.ref.DefaultContext;

public class OracleSqljDataSource extends OracleDataSource 
        implements SqljDataSource, Serializable {

  // ConnectionContext factory
  private ConnectionContextFactory m_ctxFactory = null;

  /**
   * Declares SQLException because the OracleDataSource superclass constructor can throw it. The
   * name is set before the factory is built, so the factory is handed an instance that already
   * carries its label.
   */
  public OracleSqljDataSource() throws SQLException
  {
    super.dataSourceName = "OracleSqljDataSource";
    // Construct the ConnectionContext factory
    m_ctxFactory = new OracleConnectionContextFactory(this);
  }
  
  /**
   * Each overload is a one-line delegate with no checks or state of its own. Null or invalid
   * arguments reach the factory exactly as given.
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
  
  /**
   * Overloads without user and password leave the credentials to the factory, and those with
   * autoCommit pass the mode through.
   */
  public ConnectionContext getContext(Class ctxClass, boolean autoCommit)
    throws SQLException {
    return m_ctxFactory.getContext(ctxClass, autoCommit);
  }
  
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
  /**
   * The autoCommit-only form of the default-context lookup, forwarded like the others.
   */
  public DefaultContext getDefaultContext(boolean autoCommit)
  throws SQLException {
    return m_ctxFactory.getDefaultContext(autoCommit);
  }
}
