// Stand-in for outside code that can't be had here: the maker's result set interface (old package).
package oracle.jdbc.driver;

/**
 * A result set of the stand-in driver.
 */
public interface OracleResultSet extends oracle.jdbc.OracleResultSet
{
}
