package sqlj.runtime.profile;

/**
 * One statement of a profile, as a translator writes it: its SQL text, statement type
 * (4 is a call), role (6 a positioned update or delete, 8 a single-row query) and meta binds
 * (null without; else one element a parameter: a String marker replaced in the SQL text by
 * the String bound there, or an Integer JDBC position).
 */
public class EntryInfo
{
   private String   m_sql;
   private int      m_statementType;
   private int      m_role;
   private Object[] m_metaBinds;

   public EntryInfo(String sql, int statementType, int role, Object[] metaBinds)
   {
      m_sql           = sql;
      m_statementType = statementType;
      m_role          = role;
      m_metaBinds     = metaBinds;
   }

   public String getSQLString()
   {
      return m_sql;
   }

   public int getStatementType()
   {
      return m_statementType;
   }

   public int getRole()
   {
      return m_role;
   }

   public Object[] getMetaBinds()
   {
      return m_metaBinds;
   }
}
