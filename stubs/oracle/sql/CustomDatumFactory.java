// Stand-in for outside code that can't be had here: the maker's older custom value factory interface.
package oracle.sql;

import java.sql.SQLException;

/**
 * Makes a CustomDatum from a SQL value and its SQL type.
 */
public interface CustomDatumFactory
{
   CustomDatum create(Datum d, int sqlType) throws SQLException;
}
