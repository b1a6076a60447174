// Stand-in for outside code that can't be had here: the database server JVM's class-space helper.
package oracle.aurora.rdbms;

/**
 * Class lookup as the server's JVM does it; a plain JVM has one class space.
 */
public class DbmsJava
{
   /**
    * The class of that name; the schema does not matter here.
    */
   public static Class classForNameAndSchema(String name, String schema) throws ClassNotFoundException
   {
      return Class.forName(name);
   }

   /**
    * The long name of a class: its argument (behind the SQL function DBMS_JAVA.LONGNAME).
    */
   public static String longname(String name)
   {
      return name;
   }
}
