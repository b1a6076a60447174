/*
 * Exposes an Oracle OCI connection pool as a SqljDataSource, so SQLJ code can get connection
 * contexts backed by the pool. The constructor labels the instance and wraps it in an
 * OracleConnectionContextFactory. Each context method then forwards to that factory, which does
 * all the work of choosing credentials, auto-commit mode and context type.
 */
package oracle.sqlj.runtime;

import java.sql.SQLException;

import oracle.jdbc.pool.OracleOCIConnectionPool;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ConnectionContextFactory;
import sqlj.runtime.SqljDataSource;
import sqlj.runtime.ref.DefaultContext;

/**
 * The only added state is the factory field. After a successful construction it is non-null, and
 * every public method here depends on it.
 */
public class OracleSqljOCIConnectionPool extends OracleOCIConnectionPool
        implements SqljDataSource {

  // ConnectionContext factory
  private ConnectionContextFactory m_ctxFactory = null;

  /**
   * Must succeed before any getContext call, because m_ctxFactory stays null until the last
   * statement here runs.
   */
  public OracleSqljOCIConnectionPool() throws SQLException
  {
    super.dataSourceName = "OracleSqljOCIConnectionPool";
    // Construct the ConnectionContext factory
    m_ctxFactory = new OracleConnectionContextFactory(this);
  }
  
  /**
   * Plain delegation. The ctxClass argument names the connection context class to build, and it
   * goes to the factory unchecked.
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
   * The default-context variants return the SQLJ DefaultContext type rather than a caller-chosen
   * class, and they differ only in whether credentials and autoCommit are supplied.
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
