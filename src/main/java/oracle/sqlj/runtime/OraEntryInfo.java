package oracle.sqlj.runtime;

import sqlj.runtime.profile.EntryInfo;

/**
 * A profile entry with its Oracle customization: parameter types, column defines ((type, size)
 * pairs, with type names for 2002, 2003, 2006 and 2007), and whether it may be batched, binds
 * strings in the national character form, or binds them as fixed CHAR.
 */
public class OraEntryInfo
{
   private EntryInfo     m_entry;
   private OraTypeInfo[] m_params;
   private int[]         m_columnDefines;
   private String[]      m_columnDefineNames;
   private boolean       m_isBatchable;
   private boolean       m_isNcharconv;
   private boolean       m_useFixedChar;

   public OraEntryInfo(EntryInfo entry, OraTypeInfo[] params, int[] columnDefines,
                       String[] columnDefineNames, boolean isBatchable, boolean isNcharconv,
                       boolean useFixedChar)
   {
      m_entry             = entry;
      m_params            = params;
      m_columnDefines     = columnDefines;
      m_columnDefineNames = columnDefineNames;
      m_isBatchable       = isBatchable;
      m_isNcharconv       = isNcharconv;
      m_useFixedChar      = useFixedChar;
   }

   public EntryInfo getEntryInfo()
   {
      return m_entry;
   }

   /**
    * The type of the parameter at position, counted from 1.
    */
   public OraTypeInfo getParamInfo(int position)
   {
      return m_params[position - 1];
   }

   public int[] getColumnDefines()
   {
      return m_columnDefines;
   }

   public String[] getColumnDefineNames()
   {
      return m_columnDefineNames;
   }

   public boolean isBatchable()
   {
      return m_isBatchable;
   }

   public boolean isNcharconv()
   {
      return m_isNcharconv;
   }

   public boolean useFixedChar()
   {
      return m_useFixedChar;
   }
}
