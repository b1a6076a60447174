package sqlj.runtime;

/**
 * A JDBC data source that also hands out connection contexts.
 */
public interface SqljDataSource extends javax.sql.DataSource, ConnectionContextFactory
{
}
