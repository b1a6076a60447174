package sqlj.runtime;

import java.sql.SQLException;

/**
 * Thrown when a SQL NULL is read into a primitive Java type.
 */
public class SQLNullException extends SQLException
{
   public SQLNullException()
   {
      super("SQL NULL read into a primitive type", "22002");
   }
}
