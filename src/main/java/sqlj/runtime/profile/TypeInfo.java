package sqlj.runtime.profile;

/**
 * The type of a statement parameter: its SQL type and the name of its Java type.
 */
public class TypeInfo
{
   private String m_javaTypeName;
   private int    m_sqlType;

   public TypeInfo(String javaTypeName, int sqlType)
   {
      m_javaTypeName = javaTypeName;
      m_sqlType      = sqlType;
   }

   public int getSQLType()
   {
      return m_sqlType;
   }

   public String getJavaTypeName()
   {
      return m_javaTypeName;
   }
}
