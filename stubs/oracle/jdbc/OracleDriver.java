// Stand-in for outside code that can't be had here: the maker's JDBC driver, under its public name.
package oracle.jdbc;

/**
 * The driver under its public name; all the work is in {@link oracle.jdbc.driver.OracleDriver}.
 */
public class OracleDriver extends oracle.jdbc.driver.OracleDriver
{
}
