// Stand-in for outside code that can't be had here: the maker's SQL value class.
package oracle.sql;

/**
 * A SQL value, holding the JDBC value read from the stand-in database.
 */
public class Datum
{
   private final Object value;

   public Datum(Object value)
   {
      this.value = value;
   }

   /**
    * The held JDBC value.
    */
   public Object toJdbc()
   {
      return value;
   }
}
