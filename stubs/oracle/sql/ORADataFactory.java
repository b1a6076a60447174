// Stand-in for outside code that can't be had here: the maker's custom value factory interface.
package oracle.sql;

import java.sql.SQLException;

/**
 * Makes an ORAData from a SQL value and its SQL type.
 */
public interface ORADataFactory
{
   ORAData create(Datum d, int sqlType) throws SQLException;
}
