// Stand-in for outside code that can't be had here: the maker's result set interface.
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

/**
 * A result set of the stand-in driver.
 */
public interface OracleResultSet extends ResultSet
{
   /** The column's value as a result set. */
   ResultSet getCursor(int i) throws SQLException;

   /** The column's value as a Datum (RAW, BLOB, CLOB or a plain Datum); null for SQL NULL. */
   Datum getOracleObject(int i) throws SQLException;

   /** f.create(getOracleObject(i), the column's SQL type). */
   ORAData getORAData(int i, ORADataFactory f) throws SQLException;

   /** f.create(getOracleObject(i), the column's SQL type). */
   CustomDatum getCustomDatum(int i, CustomDatumFactory f) throws SQLException;
}
