package sqlj.runtime.profile.ref;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

import sqlj.runtime.AsciiStream;
import sqlj.runtime.BinaryStream;
import sqlj.runtime.CharacterStream;
import sqlj.runtime.ConnectionContext;
import sqlj.runtime.UnicodeStream;
import sqlj.runtime.error.ProfileRefErrors;
import sqlj.runtime.profile.BatchContext;
import sqlj.runtime.profile.EntryInfo;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;
import sqlj.runtime.ref.OraRTResultSet;

/**
 * The RTCallableStatement over one JDBC statement of a connection context. An entry with
 * meta binds is prepared only by prepareDynamicStatement; until then the values bound are
 * kept at their logical positions.
 */
public class RTStatementImpl implements RTCallableStatement
{
   private ConnectionContext m_ctx;
   private EntryInfo         m_entry;
   /**
    * The JDBC statement, a CallableStatement for a call; null until prepared.
    */
   private PreparedStatement m_stmt;
   /**
    * Values kept by logical position until a statement with meta binds is prepared.
    */
   private HashMap           m_kept;
   /**
    * true once a query's result set owns the JDBC statement.
    */
   private boolean           m_resultOwned = false;

   public RTStatementImpl(ConnectionContext ctx, EntryInfo entry) throws SQLException
   {
      m_ctx   = ctx;
      m_entry = entry;
      if (entry.getMetaBinds() == null)
         prepare(entry.getSQLString());
      else
         m_kept = new HashMap();
   }

   private void prepare(String sql) throws SQLException
   {
      Connection conn = m_ctx.getConnection();
      // statement type 4 is a call
      m_stmt = (m_entry.getStatementType() == 4) ? conn.prepareCall(sql) : conn.prepareStatement(sql);
   }

   /**
    * Builds the SQL text by replacing each meta bind's marker with the String bound at its
    * position, prepares it and binds the kept values at their JDBC positions. Prepares once.
    */
   public RTStatement prepareDynamicStatement() throws SQLException
   {
      if (m_stmt == null)
      {
         Object[] metaBinds = m_entry.getMetaBinds();
         String sql = m_entry.getSQLString();
         for (int i = 0; i < metaBinds.length; i++)
            if (metaBinds[i] instanceof String)
               sql = sql.replace((String)metaBinds[i], String.valueOf(m_kept.get(new Integer(i + 1))));
         prepare(sql);
         for (int i = 0; i < metaBinds.length; i++)
            if (metaBinds[i] instanceof Integer && m_kept.containsKey(new Integer(i + 1)))
               bind(((Integer)metaBinds[i]).intValue(), m_kept.get(new Integer(i + 1)));
      }
      return this;
   }

   /**
    * Binds the value now, or keeps it while the statement waits for its meta binds.
    */
   private void set(int position, Object value) throws SQLException
   {
      if (m_stmt == null)
         m_kept.put(new Integer(position), value);
      else
         bind(position, value);
   }

   private void bind(int position, Object value) throws SQLException
   {
      if (value instanceof AsciiStream)
         m_stmt.setAsciiStream(position, (AsciiStream)value);
      else if (value instanceof BinaryStream)
         m_stmt.setBinaryStream(position, (BinaryStream)value);
      else if (value instanceof UnicodeStream)
         m_stmt.setCharacterStream(position, new InputStreamReader((UnicodeStream)value, StandardCharsets.UTF_8));
      else if (value instanceof CharacterStream)
         m_stmt.setCharacterStream(position, ((CharacterStream)value).getReader());
      else
         m_stmt.setObject(position, value);
   }

   public void setAsciiStreamWrapper(int position, AsciiStream arg) throws SQLException
   {
      set(position, arg);
   }

   public void setBinaryStreamWrapper(int position, BinaryStream arg) throws SQLException
   {
      set(position, arg);
   }

   public void setBytes(int position, byte[] arg) throws SQLException
   {
      set(position, arg);
   }

   public void setCharacterStreamWrapper(int position, CharacterStream arg) throws SQLException
   {
      set(position, arg);
   }

   public void setUnicodeStreamWrapper(int position, UnicodeStream arg) throws SQLException
   {
      set(position, arg);
   }

   public void setString(int position, String arg) throws SQLException
   {
      set(position, arg);
   }

   public void setObject(int position, Object arg) throws SQLException
   {
      set(position, arg);
   }

   public void setFetchDirection(int direction) throws SQLException
   {
      m_stmt.setFetchDirection(direction);
   }

   public void setFetchSize(int rows) throws SQLException
   {
      m_stmt.setFetchSize(rows);
   }

   public void registerOutParameter(int position, int sqlType) throws SQLException
   {
      ((CallableStatement)m_stmt).registerOutParameter(position, sqlType);
   }

   public BigDecimal getBigDecimal(int position) throws SQLException
   {
      return ((CallableStatement)m_stmt).getBigDecimal(position);
   }

   /**
    * The OUT value at position, which must be null or of the wanted type.
    */
   public Object getObject(int position, Class type) throws SQLException
   {
      Object o = ((CallableStatement)m_stmt).getObject(position);
      if (o != null && !type.isInstance(o))
         ProfileRefErrors.raise_INCOMPATIBLE_TYPE(type, o.getClass());
      return o;
   }

   public boolean execute() throws SQLException
   {
      return m_stmt.execute();
   }

   public int executeUpdate() throws SQLException
   {
      return m_stmt.executeUpdate();
   }

   public RTResultSet executeRTQuery() throws SQLException
   {
      RTResultSet rs = new OraRTResultSet(m_stmt.executeQuery());
      m_resultOwned = true;
      return rs;
   }

   /**
    * Closes the JDBC statement, unless a query's result set owns it.
    */
   public void executeComplete() throws SQLException
   {
      if (!m_resultOwned && m_stmt != null)
         m_stmt.close();
   }

   /**
    * The current batch of the context's execution context.
    */
   public BatchContext getBatchContext()
   {
      return m_ctx.getExecutionContext().getBatchContext();
   }

   /**
    * A plain JDBC statement keeps no batch of its own.
    */
   public boolean isBatchCompatible() throws SQLException
   {
      return false;
   }

   public boolean isBatchable()
   {
      return false;
   }

   public PreparedStatement getJDBCPreparedStatement()
   {
      return m_stmt;
   }

   public CallableStatement getJDBCCallableStatement()
   {
      return (m_stmt instanceof CallableStatement) ? (CallableStatement)m_stmt : null;
   }
}
