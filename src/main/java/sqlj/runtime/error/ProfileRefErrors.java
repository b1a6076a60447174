package sqlj.runtime.error;

import java.sql.SQLException;

/**
 * Errors raised by profile statements and result sets: each throws a SQLException.
 */
public class ProfileRefErrors
{
   public static void raise_INCOMPATIBLE_TYPE(Class wanted, Class found) throws SQLException
   {
      throw new SQLException("incompatible types: " + wanted.getName() + " wanted, "
                             + found.getName() + " found");
   }
}
