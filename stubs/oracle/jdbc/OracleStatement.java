// Stand-in for outside code that can't be had here: the maker's statement interface.
package oracle.jdbc;

import java.sql.SQLException;

/**
 * A statement of the stand-in driver. The column definitions are hints the stand-in database
 * has no use for.
 */
public interface OracleStatement extends java.sql.Statement
{
   void defineColumnType(int col, int type) throws SQLException;

   void defineColumnType(int col, int type, int size) throws SQLException;

   void defineColumnType(int col, int type, String typeName) throws SQLException;

   /** The number of rows fetched at a time: the fetch size. */
   void setRowPrefetch(int n) throws SQLException;
}
