// Stand-in for outside code that can't be had here: the maker's callable statement interface.
package oracle.jdbc;

import java.sql.SQLException;

/**
 * A callable statement of the stand-in driver.
 */
public interface OracleCallableStatement extends OraclePreparedStatement, java.sql.CallableStatement
{
   /** Same as registerOutParameter(pos, type); scale and length are not needed here. */
   void registerOutParameter(int pos, int type, int scale, int maxLength) throws SQLException;
}
