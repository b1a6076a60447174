/*
 * Each method throws unconditionally, so a call is always an exit for the caller; the exceptions
 * carry English text only, with no SQLSTATE.
 */
package sqlj.runtime.error;

import java.sql.SQLException;

/**
 * Errors raised by the reference runtime: each throws a SQLException.
 */
public class RuntimeRefErrors
{
   public static void raise_INCOMPATIBLE_BATCH() throws SQLException
   {
      throw new SQLException("statement is not compatible with the batch in progress");
   }

   /**
    * ExecutionContext.setBatchLimit raises this for any limit below -1.
    */
   public static void raise_INVALID_BATCH_LIMIT(int limit) throws SQLException
   {
      throw new SQLException("invalid batch limit: " + limit);
   }

   public static void raise_WRONG_NUM_COLS(int expected, int found) throws SQLException
   {
      throw new SQLException("wrong number of columns: expected " + expected + ", found " + found);
   }
}
