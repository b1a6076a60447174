/*
 * Declares the full read and cursor surface of a profile statement's query: one getter per Java
 * type for column i, scrolling moves, fetch tuning and warning access.
 * RTStatementImpl.executeRTQuery produces one over its JDBC query, and OraProfile.newResultSet
 * rewraps one by reaching the JDBC result set beneath it.
 */
package sqlj.runtime.profile;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * The result set of a profile statement: typed getters, getters that raise on SQL NULL
 * (*NoNull) or return null (*Wrapper), and scrolling.
 */
public interface RTResultSet
{
   public boolean absolute(int row) throws SQLException;
   public void afterLast() throws SQLException;
   public void beforeFirst() throws SQLException;
   public void clearWarnings() throws SQLException;
   public void close() throws SQLException;
   public int findColumn(String columnName) throws SQLException;
   public boolean first() throws SQLException;
   /**
    * The stream getters hand back this runtime's own stream wrappers rather than raw streams; the
    * CharacterStream from getCharacterStreamWrapper reports a length of -1.
    */
   public sqlj.runtime.AsciiStream getAsciiStreamWrapper(int i) throws SQLException;
   public BigDecimal getBigDecimal(int i) throws SQLException;
   public sqlj.runtime.BinaryStream getBinaryStreamWrapper(int i) throws SQLException;
   public Blob getBlob(int i) throws SQLException;
   /**
    * Returns a primitive, so a SQL NULL has no value to return here and must raise instead.
    */
   public boolean getBooleanNoNull(int i) throws SQLException;
   public Boolean getBooleanWrapper(int i) throws SQLException;
   public byte getByteNoNull(int i) throws SQLException;
   public Byte getByteWrapper(int i) throws SQLException;
   public byte[] getBytes(int i) throws SQLException;
   public sqlj.runtime.CharacterStream getCharacterStreamWrapper(int i) throws SQLException;
   public Clob getClob(int i) throws SQLException;
   public int getColumnCount() throws SQLException;
   public String getCursorName() throws SQLException;
   public Date getDate(int i) throws SQLException;
   public double getDoubleNoNull(int i) throws SQLException;
   public Double getDoubleWrapper(int i) throws SQLException;
   public int getFetchDirection() throws SQLException;
   public int getFetchSize() throws SQLException;
   public float getFloatNoNull(int i) throws SQLException;
   public Float getFloatWrapper(int i) throws SQLException;
   public int getIntNoNull(int i) throws SQLException;
   public Integer getIntWrapper(int i) throws SQLException;
   /**
    * The only member that declares no SQLException; OraProfile.newResultSet uses it to reach the
    * JDBC result set and its statement when widening.
    */
   public ResultSet getJDBCResultSet();
   public long getLongNoNull(int i) throws SQLException;
   public Long getLongWrapper(int i) throws SQLException;
   /**
    * Serves types with no dedicated getter; the wanted Java class is passed along with the column.
    */
   public Object getObject(int i, Class type) throws SQLException;
   public Ref getRef(int i) throws SQLException;
   public int getSensitivity() throws SQLException;
   public short getShortNoNull(int i) throws SQLException;
   public Short getShortWrapper(int i) throws SQLException;
   public String getString(int i) throws SQLException;
   public Time getTime(int i) throws SQLException;
   public Timestamp getTimestamp(int i) throws SQLException;
   public sqlj.runtime.UnicodeStream getUnicodeStreamWrapper(int i) throws SQLException;
   public SQLWarning getWarnings() throws SQLException;
   public boolean isAfterLast() throws SQLException;
   public boolean isBeforeFirst() throws SQLException;
   public boolean isClosed() throws SQLException;
   public boolean isFirst() throws SQLException;
   public boolean isLast() throws SQLException;
   public boolean isValidRow() throws SQLException;
   public boolean last() throws SQLException;
   public boolean next() throws SQLException;
   public boolean previous() throws SQLException;
   public boolean relative(int rows) throws SQLException;
   public void setFetchDirection(int direction) throws SQLException;
   public void setFetchSize(int rows) throws SQLException;
}
