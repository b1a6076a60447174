/*
 * Wraps an Oracle JDBC result set so the SQLJ runtime can read columns and move the cursor through
 * one RTResultSet interface. Cursor moves go straight to the driver and also record in
 * m_isValidRow whether the cursor landed on a row, which isValidRow then reports without a driver
 * call. Typed getters read a column and then ask wasNull, so SQL NULL becomes either a null
 * wrapper object or an SQLNullException. getObject picks a conversion path from the requested Java
 * class. close releases the result set and, when one was supplied, the prepared statement that
 * produced it.
 */
package sqlj.runtime.ref;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Map;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.SQLNullException;
import sqlj.runtime.error.ProfileRefErrors;
import sqlj.runtime.profile.RTResultSet;

/**
The class OraRTResultSet defines the Runtime result set wrapper for Oracle 
drivers.
**/
public class OraRTResultSet implements RTResultSet
{
  /**
      The java.sql.ResultSet that is being wrapped.
  **/
  protected OracleResultSet rs;
  /**
   * Set once by close and never cleared, so a second close does nothing and isClosed answers
   * without asking the driver.
   */
  private boolean m_isClosed = false;
  /**
   * True only after the last cursor move landed on a row; it starts false, so a fresh wrapper
   * reports no current row until next or another positioning call succeeds.
   */
  private boolean m_isValidRow = false;
  /**
   * Statement type map used by getObject for SQLData classes and for the fallback path; null means
   * the driver's default mapping is used.
   */
  private Map m_typeMap = null;
  /**
   * Statement that produced rs and that this wrapper closes in close before dropping the
   * reference; null when no statement was passed in.
   */
  private OraclePreparedStatement m_ops = null;
  /**
   * Statement key; when it is set and statement caching is on, close hands it to closeWithKey
   * instead of calling a plain close.
   */
  private String m_tag = null;

  /**
      Constructor.

      @param  rs  a ResultSet which is also an OracleResultSet
  **/
  public OraRTResultSet(ResultSet rs)
  {
    // Used for nested cursors in getObject; no statement is passed, so close on such a wrapper
    // only closes rs.
    this(rs, null, null, null);
  }

  public OraRTResultSet(ResultSet rs, OraclePreparedStatement ops,
                        String stmtKey, Object typeMap)
  {
    // The cast requires an OracleResultSet, so any other ResultSet fails here with
    // ClassCastException; typeMap must likewise be a Map or null.
    this.rs = (OracleResultSet) rs;
    this.m_ops = ops;
    this.m_tag = stmtKey;
    this.m_typeMap = (Map)typeMap;
  }

  /**
              @see RTResultSet#absolute
   **/
  public boolean absolute(int row) throws SQLException {
      // Each positioning method stores the driver's answer so isValidRow can report it later; a
      // move that lands on no row, such as one past the end, leaves the flag false.
      m_isValidRow = rs.absolute( row);
      return m_isValidRow;
  }

  /**
              @see RTResultSet#afterLast
   **/
  public void afterLast() throws SQLException {
      rs.afterLast();
      // afterLast and beforeFirst never leave the cursor on a row, so the flag is cleared without
      // asking the driver.
      m_isValidRow = false;
  }

  /**
              @see RTResultSet#beforeFirst
   **/
  public void beforeFirst() throws SQLException {
      rs.beforeFirst();
      m_isValidRow = false;
  }

  /**
              @see RTResultSet#clearWarnings
   **/
  public void clearWarnings() throws SQLException {
    rs.clearWarnings();
  }

  /**
              @see RTResultSet#close
   **/
  public void close() throws SQLException {
    if (!m_isClosed)
    {
      // The flag is set before rs.close, so even if the driver throws, a later close call is
      // skipped.
      m_isClosed = true;
      rs.close();
      if (m_ops != null)
      {
        // close tagged statements
        if (m_tag != null)
        {
          // closeWithKey is used only when the runtime's statement cache exists or the
          // connection's driver cache size is above zero; otherwise the tagged statement gets a
          // plain close.
          if (ConnectionContextImpl.hasStatementCache() || 
               ((OracleConnection)m_ops.getConnection()).getStmtCacheSize() > 0)
            // statement caching is enabled.
            m_ops.closeWithKey(m_tag);          
          else 
          // statement caching is not enabled.
            m_ops.close();
        }
        else
        {
          // close untagged statements
          m_ops.close();
        }
        m_ops = null;
      }
    }
  }

  /**
              @see RTResultSet#findColumn
   **/
  public int findColumn(String columnName) throws SQLException {
    return rs.findColumn(columnName);
  }

  /**
              @see RTResultSet#first
   **/
  public boolean first() throws SQLException {
    m_isValidRow = rs.first();
    return m_isValidRow;
  }

  /**
              @see RTResultSet#getAsciiStreamWrapper
   **/
  public sqlj.runtime.AsciiStream getAsciiStreamWrapper(int i) throws SQLException {
    java.io.InputStream is = rs.getAsciiStream( i);
    // A null stream and a NULL column both yield null rather than an empty wrapper; otherwise the
    // driver's stream is wrapped as it is.
    return (is == null || rs.wasNull()) ? null : new sqlj.runtime.AsciiStream( is);
  }

  /**
              @see RTResultSet#getBigDecimal
   **/
  public BigDecimal getBigDecimal(int i) throws SQLException {
      return rs.getBigDecimal( i);
  }

  /**
              @see RTResultSet#getBinaryStreamWrapper
   **/
  public sqlj.runtime.BinaryStream getBinaryStreamWrapper(int i) throws SQLException {
    java.io.InputStream is = rs.getBinaryStream( i);
    // Same null rule as the ASCII variant, applied to the raw byte stream.
    return (is == null || rs.wasNull()) ? null : new sqlj.runtime.BinaryStream( is);
  }

  /**
              @see RTResultSet#getBlob
   **/
  public Blob getBlob(int i) throws SQLException {
    return rs.getBlob( i);
  }

  /**
              @see RTResultSet#getBooleanNoNull
   **/
  public boolean getBooleanNoNull(int i) throws SQLException {
    // Primitive getters return 0 or false for SQL NULL, so wasNull must be asked right after the
    // read; the NoNull variants turn a NULL into SQLNullException instead of passing on the zero.
    boolean b = rs.getBoolean( i);
    if (rs.wasNull())
      throw new SQLNullException();
    return b;
  }

  /**
              @see RTResultSet#getBooleanWrapper
   **/
  public Boolean getBooleanWrapper(int i) throws SQLException {
    boolean b = rs.getBoolean( i);
    // Wrapper variants map NULL to null; for example, a NULL column read with getInt gives 0 with
    // wasNull true and so returns null, while a stored 0 returns an Integer holding 0.
    return rs.wasNull() ? null : new Boolean( b);
  }

  /**
              @see RTResultSet#getByteNoNull
   **/
  public byte getByteNoNull(int i) throws SQLException {
    byte b = rs.getByte( i);
    if (rs.wasNull())
      throw new SQLNullException();
    return b;
  }

  /**
              @see RTResultSet#getByteWrapper
   **/
  public Byte getByteWrapper(int i) throws SQLException {
    byte b = rs.getByte( i);
    return rs.wasNull() ? null : new Byte( b);
  }

  /**
              @see RTResultSet#getBytes
   **/
  public byte[] getBytes(int i) throws SQLException {
    return rs.getBytes( i);
  }

  /**
              @see RTResultSet#getCharacterStreamWrapper
   **/
  public sqlj.runtime.CharacterStream getCharacterStreamWrapper(int i) throws SQLException {
    java.io.Reader r = rs.getCharacterStream( i);
    return (r == null || rs.wasNull()) ? null : new sqlj.runtime.CharacterStream( r);
  }

  /**
              @see RTResultSet#getClob
   **/
  public Clob getClob(int i) throws SQLException {
    return rs.getClob( i);
  }

  /**
              @see RTResultSet#getColumnCount
   **/
  public int getColumnCount() throws SQLException {
    // The count is read from the result set metadata on every call and is not cached.
    return rs.getMetaData().getColumnCount();
  }

  /**
              @see RTResultSet#getCursorName
   **/
  public String getCursorName() throws SQLException {
    return rs.getCursorName();
  }

  /**
              @see RTResultSet#getDate
   **/
  public Date getDate(int i) throws SQLException {
    return rs.getDate( i);
  }

  /**
              @see RTResultSet#getDoubleNoNull
   **/
  public double getDoubleNoNull(int i) throws SQLException {
    double d = rs.getDouble( i);
    if (rs.wasNull())
      throw new SQLNullException();
    return d;
  }

  /**
              @see RTResultSet#getDoubleWrapper
   **/
  public Double getDoubleWrapper(int i) throws SQLException {
    double d = rs.getDouble( i);
    return rs.wasNull() ? null : new Double( d);
  }

  /**
              @see RTResultSet#getFetchDirection
   **/
  public int getFetchDirection() throws SQLException {
    return rs.getFetchDirection();
  }

  /**
              @see RTResultSet#getFetchSize
   **/
  public int getFetchSize() throws SQLException{
    return rs.getFetchSize();
  }

  /**
              @see RTResultSet#getFloatNoNull
   **/
  public float getFloatNoNull(int i) throws SQLException {
    float f = rs.getFloat( i);
    if (rs.wasNull())
      throw new SQLNullException();
    return f;
  }

  /**
              @see RTResultSet#getFloatWrapper
   **/
  public Float getFloatWrapper(int i) throws SQLException {
    float f = rs.getFloat( i);
    return rs.wasNull() ? null : new Float( f);
  }

  /**
              @see RTResultSet#getIntNoNull
   **/
  public int getIntNoNull(int i) throws SQLException {
    int j = rs.getInt( i);
    if (rs.wasNull())
      throw new SQLNullException();
    return j;
  }

  /**
              @see RTResultSet#getIntWrapper
   **/
  public Integer getIntWrapper(int i) throws SQLException {
    int j = rs.getInt( i);
    return rs.wasNull() ? null : new Integer( j);
  }

  /**
              @see RTResultSet#getJDBCResultSet
   **/
  public ResultSet getJDBCResultSet() { return rs; }

  /**
              @see RTResultSet#getLongNoNull
   **/
  public long getLongNoNull(int i) throws SQLException {
    long l = rs.getLong( i);
    if (rs.wasNull())
      throw new SQLNullException();
    return l;
  }

  /**
              @see RTResultSet#getLongWrapper
   **/
  public Long getLongWrapper(int i) throws SQLException  {
    long l = rs.getLong( i);
    return rs.wasNull() ? null : new Long( l);
  }

  /**
              @see RTResultSet#getObject
   **/
  public Object getObject(int i, Class type) throws SQLException {
    Object o;
    // The branches are tested in order, so a class that implements several of these interfaces
    // takes the first match; for example, an ORAData class that is also Serializable is read
    // through its factory, not by deserialization.
    if (ResultSetIterator.class.isAssignableFrom( type)) {
      try {
        // wrap the cursor column in a new iterator of the requested type
        ResultSet openedCursor = rs.getCursor( i);
        java.lang.reflect.Constructor cnst = type.getConstructor( new Class[] {RTResultSet.class});
        o = cnst.newInstance(new Object[] { new OraRTResultSet( openedCursor)});
      } catch( Throwable t) {
        // Any failure in fetching the cursor, finding the constructor or building the iterator is
        // reported as an incompatible type, and null is returned if that report call returns.
        ProfileRefErrors.raise_INCOMPATIBLE_TYPE( type, ResultSet.class);
        o = null;
      }
    }
    else if (ORAData.class.isAssignableFrom( type)) {
        try
        {
          // The class needs a public static no-argument getFactory; invoking it with a null target
          // yields the factory the driver uses to build the value from the column.
          Method getFactory = type.getMethod("getFactory", new Class[] {});
          o = getFactory.invoke(null, new Object[]{});
          o = rs.getORAData( i, (ORADataFactory)o);
        }
        catch (Exception e)
        {
          ProfileRefErrors.raise_INCOMPATIBLE_TYPE( type, ORAData.class);
          return null;
        }
    }
    else if (CustomDatum.class.isAssignableFrom( type)) {
        try 
        {
          Method getFactory = type.getMethod("getFactory", new Class[] {});
          o = getFactory.invoke(null, new Object[]{});
  
          // Same factory lookup as the ORAData branch, passed to the driver's CustomDatum reader.
          o = rs.getCustomDatum(i, (CustomDatumFactory)o);
        }
        catch(Exception e)
        {
          ProfileRefErrors.raise_INCOMPATIBLE_TYPE( type, CustomDatum.class);
          return null;
        }
    }
    else if (SQLData.class.isAssignableFrom( type)) {
      // first check for a registered type in the current statement's type map
      if (m_typeMap != null && m_typeMap.containsValue(type))
        o = rs.getObject( i, m_typeMap );
      else
      try {
        // With no mapping in the statement type map, the class must expose a public static String
        // _SQL_NAME; a one-entry map from that name to the class lets the driver build the object,
        // so _SQL_NAME "EMP_T" gives the map EMP_T to the class.
        String sqlName = ((String)type.getField("_SQL_NAME").get(null));
        Hashtable theMap = new Hashtable(1);
        theMap.put( sqlName, type);
        o = rs.getObject( i, theMap);
      } catch( Exception e) {
        ProfileRefErrors.raise_INCOMPATIBLE_TYPE( type,   SQLData.class);
        return null;
      }
    }
    else if (Datum.class.isAssignableFrom( type)) {
      // Datum types are read as the driver's native object and returned only if that object is an
      // instance of the requested class; a NULL column gives null.
      o = rs.getOracleObject( i);
      if (o == null || type.isAssignableFrom( o.getClass()))
        return o;
      ProfileRefErrors.raise_INCOMPATIBLE_TYPE( type, o.getClass());
      return null;
    }
    else if (Serializable.class.isAssignableFrom( type)) {
      // Serializable values must be stored as RAW or BLOB bytes holding Java serialization output;
      // the bytes are read with ObjectInputStream, which is closed in finally, and the result is
      // type-checked like the other paths.
      Datum de = rs.getOracleObject( i);
      if (de == null)
        return null;
      
      try {
        InputStream is = null;
        if (de instanceof oracle.sql.RAW)
          is = ((oracle.sql.RAW)de) .binaryStreamValue();
        else if (de instanceof oracle.sql.BLOB)
          is = ((oracle.sql.BLOB)de). getBinaryStream();
        else
          ProfileRefErrors.raise_INCOMPATIBLE_TYPE( type, de.getClass());
        
        java.io.ObjectInputStream ois = new java.io.ObjectInputStream( is);
        try { o = ois.readObject(); } finally { ois.close(); }
        if (o == null || type.isAssignableFrom( o.getClass()))
          return o;
        ProfileRefErrors.raise_INCOMPATIBLE_TYPE( type, o.getClass());
      } catch (Exception e) {
        // Any I/O, class-loading or stream error is reported as incompatible with the column's
        // Datum class.
        ProfileRefErrors.raise_INCOMPATIBLE_TYPE( type, de.getClass());
      }
      return null;
    }

    else {
      // use getObject(int) and do the best we can
      o = (m_typeMap == null) ? rs.getObject( i) : rs.getObject( i, m_typeMap);
      if (o == null || type.isAssignableFrom( o.getClass()))
        return o;
      ProfileRefErrors.raise_INCOMPATIBLE_TYPE( type, o.getClass());
      return null;
    }

    // Reached by the iterator, ORAData, CustomDatum and SQLData paths, whose results are returned
    // without a type check.
    return o;
  }

  /**
              @see RTResultSet#getRef
   **/
  public Ref getRef(int i) throws SQLException {
    return rs.getRef( i);
  }

  /**
              @see RTResultSet#getSensitivity
   **/
  public int getSensitivity() throws SQLException {
    // Only the two scrollable types are passed through; every other result set type, including
    // forward-only, is reported as 1006.
    int sensitivity = rs.getType();
    return (sensitivity == ResultSet.TYPE_SCROLL_SENSITIVE ||
            sensitivity == ResultSet.TYPE_SCROLL_INSENSITIVE) ?
            sensitivity :
            1006;
  }

  /**
              @see RTResultSet#getShortNoNull
   **/
  public short getShortNoNull(int i) throws SQLException {
    short s = rs.getShort( i);
    if (rs.wasNull())
      throw new SQLNullException();
    return s;
  }

  /**
              @see RTResultSet#getShortWrapper
   **/
  public Short getShortWrapper(int i) throws SQLException {
    short s = rs.getShort( i);
    return rs.wasNull() ? null : new Short( s);
  }

  /**
              @see RTResultSet#getString
   **/
  public String getString(int i) throws SQLException {
    return rs.getString( i);
  }

  /**
              @see RTResultSet#getTime
   **/
  public Time getTime(int i) throws SQLException {
    return rs.getTime( i);
  }

  /**
              @see RTResultSet#getTimestamp
   **/
  public Timestamp getTimestamp(int i) throws SQLException {
    return rs.getTimestamp( i);
  }

  /**
              @see RTResultSet#getUnicodeStreamWrapper
   **/
  public sqlj.runtime.UnicodeStream getUnicodeStreamWrapper(int i) throws SQLException {
    java.io.InputStream is = rs.getUnicodeStream( i);
    return (is == null || rs.wasNull()) ? null : new sqlj.runtime.UnicodeStream( is);
  }

  /**
              @see RTResultSet#getWarnings
   **/
  public SQLWarning getWarnings() throws SQLException {
    return rs.getWarnings();
  }

  /**
              @see RTResultSet#isAfterLast
   **/
  public boolean isAfterLast() throws SQLException {
    return rs.isAfterLast();
  }

  /**
              @see RTResultSet#isBeforeFirst
   **/
  public boolean isBeforeFirst() throws SQLException {
    return rs.isBeforeFirst();
  }

  /**
              @see RTResultSet#isClosed
   **/
  public boolean isClosed() throws SQLException
  {
    // Answers from the local flag, so it reflects only closes made through this wrapper.
    return m_isClosed;
  }

  /**
              @see RTResultSet#isFirst
   **/
  public boolean isFirst() throws SQLException {
    return rs.isFirst();
  }

  /**
              @see RTResultSet#isLast
   **/
  public boolean isLast() throws SQLException {
    return rs.isLast();
  }

  /**
              @see RTResultSet#isValidRow
   **/
  public boolean isValidRow() throws SQLException
  {
    // Reflects only the last movement made through this wrapper, not driver calls made directly on
    // getJDBCResultSet.
    return m_isValidRow;
  }

  /**
              @see RTResultSet#last
   **/
  public boolean last() throws SQLException {
    m_isValidRow = rs.last();
    return m_isValidRow;
  }

  /**
              @see RTResultSet#next
   **/
  public boolean next() throws SQLException {
    // Its result also drives endFetch in ResultSetIterImpl, which reports the end once a move
    // finds no row.
    m_isValidRow = rs.next();
    return m_isValidRow;
  }

  /**
              @see RTResultSet#previous
   **/
  public boolean previous() throws SQLException {
    m_isValidRow = rs.previous();
    return m_isValidRow;
  }

  /**
              @see RTResultSet#relative
   **/
  public boolean relative(int rows) throws SQLException {
    m_isValidRow = rs.relative( rows);
    return m_isValidRow;
  }

  /**
              @see RTResultSet#setFetchDirection
   **/
  public void setFetchDirection(int direction) throws SQLException {
    // Fetch direction and size are passed to the driver unchanged.
    rs.setFetchDirection( direction);
  }

  /**
              @see RTResultSet#setFetchSize
   **/
  public void setFetchSize(int rows) throws SQLException
  {
    rs.setFetchSize(rows);
  }
}
