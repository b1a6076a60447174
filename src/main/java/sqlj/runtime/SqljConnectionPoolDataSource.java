package sqlj.runtime;

/**
 * A connection pool data source that also hands out connection contexts.
 */
public interface SqljConnectionPoolDataSource extends ConnectionContextFactory
{
}
