/*
 * Declares row-by-row access over a query: advancing with next, closing, fetch size, warnings,
 * cursor name, sensitivity and the underlying JDBC result set. Every method may raise
 * SQLException.
 */
package sqlj.runtime;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * An iterator over the rows of a query.
 */
public interface ResultSetIterator
{
   public void clearWarnings() throws SQLException;

   public void close() throws SQLException;

   public boolean endFetch() throws SQLException;

   public String getCursorName() throws SQLException;

   public int getFetchSize() throws SQLException;

   public Object getImplicitRowid() throws SQLException;

   public ResultSet getResultSet() throws SQLException;

   public int getSensitivity() throws SQLException;

   public SQLWarning getWarnings() throws SQLException;

   public boolean isClosed() throws SQLException;

   public boolean next() throws SQLException;

   public void setFetchSize(int rows) throws SQLException;
}
