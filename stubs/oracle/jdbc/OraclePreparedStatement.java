// Stand-in for outside code that can't be had here: the maker's prepared statement interface.
package oracle.jdbc;

import java.sql.SQLException;

/**
 * A prepared statement of the stand-in driver.
 */
public interface OraclePreparedStatement extends OracleStatement, java.sql.PreparedStatement
{
   /** A hint; no effect here. */
   void defineParameterType(int pos, int type, int size) throws SQLException;

   /** A hint; no effect here. */
   void setFormOfUse(int pos, short form) throws SQLException;

   /** A hint; no effect here. */
   void setCheckBindTypes(boolean b) throws SQLException;

   /** Binds s as CHAR. */
   void setFixedCHAR(int pos, String s) throws SQLException;

   /** Closes the statement (the stand-in keeps no statement cache). */
   void closeWithKey(String key) throws SQLException;
}
