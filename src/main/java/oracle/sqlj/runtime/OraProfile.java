package oracle.sqlj.runtime;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.ORAData;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.profile.BatchContext;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;
import sqlj.runtime.profile.ref.RTStatementImpl;
import sqlj.runtime.ref.OraRTResultSet;

/**
 * The entries of a profile on one connection context: creates their statements, picks the
 * type closure of each parameter and widens their result sets.
 */
public class OraProfile
{
   private static final OraTypeClosure m_jdbcClosure         = new OraTypeClosure();
   private static final OraTypeClosure m_oraDataClosure      = new OraTypeClosure.ORADataClosure();
   private static final OraTypeClosure m_serializableClosure = new OraTypeClosure.SerializableClosure();

   private ConnectionContext m_ctx;
   private OraEntryInfo[]    m_entries;
   private boolean           m_isNativeSQL;

   public OraProfile(ConnectionContext ctx, OraEntryInfo[] entries, boolean isNativeSQL)
   {
      m_ctx         = ctx;
      m_entries     = entries;
      m_isNativeSQL = isNativeSQL;
   }

   /**
    * The statement of entry index: the one of the pending batch where it still takes this
    * entry, else a new one.
    */
   public RTStatement getStatement(int index) throws SQLException
   {
      BatchContext batch = m_ctx.getExecutionContext().getBatchContext();
      if (batch instanceof OraRTStatement.OraBatchContext)
      {
         OraRTStatement cached = ((OraRTStatement.OraBatchContext)batch).getCachedStatement(this, index);
         if (cached != null)
            return cached;
      }
      OraEntryInfo entry = m_entries[index];
      return new OraRTStatement(new RTStatementImpl(m_ctx, entry.getEntryInfo()), entry, this, m_isNativeSQL, index);
   }

   /**
    * The closure for the parameter's Java type: ORAData, a serializable class that is no JDBC
    * type, or any other.
    */
   OraTypeClosure getTypeClosure(OraTypeInfo paramInfo)
   {
      Class type;
      try
      {
         type = Class.forName(paramInfo.getTypeInfo().getJavaTypeName());
      }
      catch (ClassNotFoundException e)
      {
         // primitive and array type names
         return m_jdbcClosure;
      }
      if (ORAData.class.isAssignableFrom(type))
         return m_oraDataClosure;
      if (Serializable.class.isAssignableFrom(type) && !type.isArray() && !type.getName().startsWith("java."))
         return m_serializableClosure;
      return m_jdbcClosure;
   }

   /**
    * Widens a query's result set; closing it closes its statement, keyed by the entry.
    */
   RTResultSet newResultSet(RTResultSet rtr, OraEntryInfo entry) throws SQLException
   {
      int index = 0;
      while (m_entries[index] != entry)
         index++;
      ResultSet rs = rtr.getJDBCResultSet();
      return new OraRTResultSet(rs, (OraclePreparedStatement)rs.getStatement(),
                                "OraProfile@" + Integer.toHexString(hashCode()) + "#" + index,
                                m_ctx.getConnection().getTypeMap());
   }
}
