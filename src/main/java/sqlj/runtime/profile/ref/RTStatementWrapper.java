/*
 * Decorates an RTStatement by forwarding every bind, fetch setting, execution, batch query and
 * JDBC statement accessor unchanged to the one statement given at construction. The wrapper keeps
 * no state of its own, so binds, results and batch state all live on the wrapped statement and
 * reach it in the order the caller makes them. Subclasses can override single methods and still
 * reach the inner statement through the protected field or getWrappedRTStatement.
 */
package sqlj.runtime.profile.ref;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import sqlj.runtime.AsciiStream;
import sqlj.runtime.BinaryStream;
import sqlj.runtime.CharacterStream;
import sqlj.runtime.UnicodeStream;
import sqlj.runtime.profile.BatchContext;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

/**
 * An RTStatement that hands every call to the statement it wraps.
 */
public class RTStatementWrapper implements RTStatement
{
   /**
    * The wrapped statement.
    */
   protected RTStatement stmt;

   /**
    * There is no null check: a null statement is stored, and each forwarding call then throws
    * NullPointerException.
    */
   public RTStatementWrapper(RTStatement stmt)
   {
      this.stmt = stmt;
   }

   /**
    * Returns the inner statement itself, so binds made on it are the same binds seen through this
    * wrapper.
    */
   public RTStatement getWrappedRTStatement()
   {
      return stmt;
   }

   /**
    * Has the wrapped statement, kept back by its meta binds, build its SQL, prepare it and
    * bind the values it kept; returns that statement.
    */
   public RTStatement prepareDynamicStatement() throws SQLException
   {
      // The cast requires the wrapped statement to be an RTStatementImpl; any other RTStatement
      // makes this method throw ClassCastException, while the other methods accept any
      // RTStatement.
      return ((RTStatementImpl)stmt).prepareDynamicStatement();
   }

   public void setAsciiStreamWrapper(int position, AsciiStream arg) throws SQLException
   {
      stmt.setAsciiStreamWrapper(position, arg);
   }

   public void setBinaryStreamWrapper(int position, BinaryStream arg) throws SQLException
   {
      stmt.setBinaryStreamWrapper(position, arg);
   }

   public void setBytes(int position, byte[] arg) throws SQLException
   {
      stmt.setBytes(position, arg);
   }

   public void setCharacterStreamWrapper(int position, CharacterStream arg) throws SQLException
   {
      stmt.setCharacterStreamWrapper(position, arg);
   }

   public void setUnicodeStreamWrapper(int position, UnicodeStream arg) throws SQLException
   {
      stmt.setUnicodeStreamWrapper(position, arg);
   }

   public void setString(int position, String arg) throws SQLException
   {
      stmt.setString(position, arg);
   }

   public void setObject(int position, Object arg) throws SQLException
   {
      stmt.setObject(position, arg);
   }

   public void setFetchDirection(int direction) throws SQLException
   {
      stmt.setFetchDirection(direction);
   }

   public void setFetchSize(int rows) throws SQLException
   {
      stmt.setFetchSize(rows);
   }

   public boolean execute() throws SQLException
   {
      return stmt.execute();
   }

   public int executeUpdate() throws SQLException
   {
      return stmt.executeUpdate();
   }

   public RTResultSet executeRTQuery() throws SQLException
   {
      return stmt.executeRTQuery();
   }

   public void executeComplete() throws SQLException
   {
      stmt.executeComplete();
   }

   public BatchContext getBatchContext()
   {
      return stmt.getBatchContext();
   }

   public boolean isBatchCompatible() throws SQLException
   {
      return stmt.isBatchCompatible();
   }

   public boolean isBatchable()
   {
      return stmt.isBatchable();
   }

   public PreparedStatement getJDBCPreparedStatement()
   {
      return stmt.getJDBCPreparedStatement();
   }

   public CallableStatement getJDBCCallableStatement()
   {
      return stmt.getJDBCCallableStatement();
   }
}
