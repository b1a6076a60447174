/*
 * Adapts an RTResultSet to the ResultSetIterator interface, passing row movement, warnings and
 * closing on to that wrapper. When a driver result set is also supplied, fetch size and
 * sensitivity are taken from it directly instead of through the wrapper. The column-checking
 * constructor and findColumn close the iterator on failure. Both relax their checks for ForUpdate
 * iterators, whose hidden sjT_rowid column may be absent.
 */
package sqlj.runtime.ref;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

import oracle.jdbc.driver.OracleResultSet;

import sqlj.runtime.ForUpdate;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.error.RuntimeRefErrors;
import sqlj.runtime.profile.RTResultSet;

public class ResultSetIterImpl implements ResultSetIterator
{
  protected OracleResultSet m_ors;
  protected RTResultSet resultSet;
  /**
   * Set once getResultSet has handed the underlying JDBC result set to a caller, and never cleared
   * in this class.
   */
  protected boolean resultSetWentOut = false;

  public ResultSetIterImpl(ResultSet ors, RTResultSet resultSet)  
  /* handle Oracle implicit ResultSetIterator */
  {
    this.resultSet = resultSet;
    // The cast requires the driver's OracleResultSet class.
    this.m_ors = (OracleResultSet) ors;
  }

  public ResultSetIterImpl(RTResultSet resultSet)  
  /* explicit ResultSetIterator */
  {
    this.resultSet = resultSet;
  }

  public ResultSetIterImpl(RTResultSet resultSet, int numCols)  
  throws SQLException
  {
    this(resultSet);
    // A ForUpdate iterator may be one column short, so numCols 4 against a 3-column query passes
    // the second check; any other mismatch closes the result set before the error propagates.
    try { checkColumns( resultSet, numCols); }
    catch (SQLException e) {
      if (this instanceof ForUpdate) {
        try { checkColumns( resultSet, numCols-1); }
        catch (SQLException e2) {
          close();
          throw e2;
        }
      }
      else {
        close();
        throw e;
      }
    }
  }

  public static void checkColumns( RTResultSet resultSet, int numCols)
  throws SQLException
  {
    int totalCol = resultSet.getColumnCount();
    if (totalCol != numCols)
      RuntimeRefErrors.raise_WRONG_NUM_COLS(numCols, totalCol);
  }

  /**
              @see ResultSetIterator#clearWarnings
   **/
  public void clearWarnings() throws SQLException {
    resultSet.clearWarnings();
  }

  /**
              @see ResultSetIterator#close
   **/
  public void close() throws SQLException {
    resultSet.close();
  }

  /**
              @see ResultSetIterator#endFetch
   **/
  public boolean endFetch() throws SQLException {
    // Fetching has ended when the last cursor move did not land on a row.
    return !resultSet.isValidRow();
  }

  protected int findColumn(String column) throws SQLException {
    // A ForUpdate iterator without sjT_rowid gets column 0 instead of an error; other lookup
    // failures close the iterator first.
    try { return resultSet.findColumn( column); }
    catch (SQLException e) {
      // allow sjT_rowid without column entry for ForUpdate's
      if (this instanceof ForUpdate && column.equals("sjT_rowid")) 
        return 0;
      else {
        close();
        throw e;
      }
    }
  }

  /**
              @see ResultSetIterator#getCursorName
   **/
  public String getCursorName() throws SQLException {
    return resultSet.getCursorName();
  }

  /**
              @see ResultSetIterator#getFetchSize
   **/
  public int getFetchSize() throws SQLException {
    if (m_ors != null)
      return m_ors.getFetchSize();
    else
      return resultSet.getFetchSize();
  }

  /**
              @see ResultSetIterator#getImplicitRowid
   **/
  public Object getImplicitRowid() throws SQLException {
    try {
      int col = findColumn("sjT_rowid");
      // Any failure to find or read the rowid column is replaced by an error saying the iterator
      // cannot be used with 'where current of'.
      return resultSet.getJDBCResultSet(). getObject( col);
    } catch (SQLException e) {
      throw new SQLException( "Can not use this iterator with 'where " +
                             "current of'");
    }
  }

  /**
              @see ResultSetIterator#getResultSet
   **/
  public ResultSet getResultSet() throws SQLException {
    resultSetWentOut = true;
    return resultSet.getJDBCResultSet();
  }

  /**
              @see ResultSetIterator#getSensitivity
   **/
  public int getSensitivity() throws SQLException {
    if (m_ors != null)
    {
      int sensitivity = m_ors.getType(); 
      // Same mapping as OraRTResultSet.getSensitivity, applied to the driver result set directly.
      return (sensitivity == ResultSet.TYPE_SCROLL_SENSITIVE ||
              sensitivity == ResultSet.TYPE_SCROLL_INSENSITIVE) ?
              sensitivity :
              1006;
    }
    else
      return resultSet.getSensitivity();
  }

  /**
              @see ResultSetIterator#getWarnings
   **/
  public SQLWarning getWarnings() throws SQLException {
    return resultSet.getWarnings();
  }

  /**
              @see ResultSetIterator#isClosed
   **/
  public boolean isClosed() throws SQLException {
    return resultSet.isClosed();
  }

  /**
              @see ResultSetIterator#next
   **/
  public boolean next() throws SQLException {
    return resultSet.next();
  }

  /**
              @see ResultSetIterator#setFetchSize
   **/
  public void setFetchSize(int rows) throws SQLException {
    // Uses the driver result set when one was given, like getFetchSize, so both methods read and
    // write the same object.
    if (m_ors != null)
      m_ors.setFetchSize( rows);
    else
      resultSet.setFetchSize( rows);
  }
}
