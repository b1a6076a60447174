package sqlj.runtime.profile;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import sqlj.runtime.AsciiStream;
import sqlj.runtime.BinaryStream;
import sqlj.runtime.CharacterStream;
import sqlj.runtime.UnicodeStream;

/**
 * A statement of a profile: binds its parameters, executes, and takes part in batches.
 */
public interface RTStatement
{
   public void setAsciiStreamWrapper(int position, AsciiStream arg) throws SQLException;

   public void setBinaryStreamWrapper(int position, BinaryStream arg) throws SQLException;

   public void setBytes(int position, byte[] arg) throws SQLException;

   public void setCharacterStreamWrapper(int position, CharacterStream arg) throws SQLException;

   public void setUnicodeStreamWrapper(int position, UnicodeStream arg) throws SQLException;

   public void setString(int position, String arg) throws SQLException;

   public void setObject(int position, Object arg) throws SQLException;

   public void setFetchDirection(int direction) throws SQLException;

   public void setFetchSize(int rows) throws SQLException;

   public boolean execute() throws SQLException;

   public int executeUpdate() throws SQLException;

   public RTResultSet executeRTQuery() throws SQLException;

   /**
    * Ends an execution: releases the statement unless a result set or a batch still needs it.
    */
   public void executeComplete() throws SQLException;

   public BatchContext getBatchContext();

   /**
    * Adds this execution to the caller's batch and answers true where it fits there; else
    * starts a new batch context, answered by getBatchContext, and answers false.
    */
   public boolean isBatchCompatible() throws SQLException;

   public boolean isBatchable();

   public PreparedStatement getJDBCPreparedStatement();

   public CallableStatement getJDBCCallableStatement();
}
