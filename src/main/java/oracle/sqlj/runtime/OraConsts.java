package oracle.sqlj.runtime;

/**
 * Constants of the Oracle runtime.
 */
public interface OraConsts
{
   /**
    * SQL types that hold a serialized Java object.
    */
   public static final int RAW      = -2;
   public static final int LONG_RAW = -4;
   public static final int BLOB     = 2004;
}
