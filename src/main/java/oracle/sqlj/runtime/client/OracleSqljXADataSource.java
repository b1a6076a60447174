/*
 * Provides the client-side SQLJ XA data source. It extends the client variant of
 * OracleXADataSource and implements SqljDataSource directly, so it needs no cast. The constructor
 * sets the data source name and creates an OracleConnectionContextFactory around the instance.
 * Every context method passes its arguments to that factory and returns its result.
 */
package oracle.sqlj.runtime.client;

import java.sql.SQLException;

import oracle.jdbc.xa.client.OracleXADataSource;
import oracle.sqlj.runtime.OracleConnectionContextFactory;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ConnectionContextFactory;
import sqlj.runtime.SqljDataSource;
import sqlj.runtime.ref.DefaultContext;

/**
 * Implements SqljDataSource itself, so passing this to the factory constructor compiles without a
 * cast.
 */
public class OracleSqljXADataSource extends OracleXADataSource
        implements SqljDataSource {

  // ConnectionContext factory
  private ConnectionContextFactory m_ctxFactory = null;

  /**
   * The name set here matches the base class in the parent package, so both XA variants report the
   * same data source name.
   */
  public OracleSqljXADataSource() throws SQLException
  {
    super.dataSourceName = "OracleSqljXADataSource";
    // Construct the ConnectionContext factory
    m_ctxFactory = new OracleConnectionContextFactory(this);
  }
  
  /**
   * As in the other SQLJ data sources, each overload below is pure delegation to m_ctxFactory, and
   * any SQLException comes from the factory or the driver.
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
