package oracle.sqlj.runtime;

import sqlj.runtime.profile.TypeInfo;

/**
 * The type of a parameter with its define size: a size of zero or less defines nothing.
 */
public class OraTypeInfo
{
   private TypeInfo m_typeInfo;
   private int      m_typeSize;

   public OraTypeInfo(TypeInfo typeInfo, int typeSize)
   {
      m_typeInfo = typeInfo;
      m_typeSize = typeSize;
   }

   public TypeInfo getTypeInfo()
   {
      return m_typeInfo;
   }

   public int getTypeSize()
   {
      return m_typeSize;
   }
}
