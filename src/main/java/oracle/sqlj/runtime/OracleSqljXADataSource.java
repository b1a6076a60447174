/*
 * Serves as the shared base for SQLJ-capable XA data sources built on OracleXADataSource. Its
 * package-private constructor names the instance and creates an OracleConnectionContextFactory
 * from it. The getContext and getDefaultContext methods forward to that factory. The class only
 * declares ConnectionContextFactory, so a concrete subclass must also implement SqljDataSource for
 * construction to succeed.
 */
package oracle.sqlj.runtime;

import java.sql.SQLException;

import oracle.jdbc.xa.OracleXADataSource;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ConnectionContextFactory;
import sqlj.runtime.SqljDataSource;
import sqlj.runtime.ref.DefaultContext;

/**
 * Abstract, so it is instantiated only through a subclass. The m_ctxFactory field is protected,
 * which lets subclasses reach the same factory that these methods use.
 */
public abstract class OracleSqljXADataSource extends OracleXADataSource
       implements ConnectionContextFactory {

  // ConnectionContext factory
  protected ConnectionContextFactory m_ctxFactory = null;

  /**
   * Package-private, so only subclasses in this package can call it. If the runtime object does
   * not implement SqljDataSource, the cast below throws ClassCastException and the constructor
   * fails before m_ctxFactory is set.
   */
  OracleSqljXADataSource() throws SQLException {
    super.dataSourceName = "OracleSqljXADataSource";
    // Construct the ConnectionContext factory
    // This class is abstract; the cast relies on the concrete subclass
    // implementing SqljDataSource
    m_ctxFactory = new OracleConnectionContextFactory((SqljDataSource)this);
  }

  /**
   * The delegating methods below satisfy ConnectionContextFactory by forwarding to another factory
   * built around this same object. Each call therefore costs one extra hop and adds no behavior.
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
  /**
   * Forwards the autoCommit flag as is. How auto-commit is applied is decided inside the factory.
   */
  public DefaultContext getDefaultContext(boolean autoCommit)
  throws SQLException {
    return m_ctxFactory.getDefaultContext(autoCommit);
  }

}
