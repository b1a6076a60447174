// Stand-in for outside code that can't be had here: the maker's custom value interface.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A Java object that converts itself to a SQL value.
 */
public interface ORAData
{
   Datum toDatum(Connection c) throws SQLException;
}
