package oracle.sqlj.runtime.error;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Raises the runtime's ORT errors with the text of the default locale.
 */
public class OraCustomizationErrors
{
   /**
    * Throws the error code ("ORT-nnnn") as a SQLException: its text with {0} filled by arg,
    * and its SQLSTATE.
    */
   public static void raise(String code, Object arg) throws SQLException
   {
      ResourceBundle bundle = ResourceBundle.getBundle("oracle.sqlj.runtime.error.OraCustomizationErrorsText");
      throw new SQLException(code + ": " + MessageFormat.format(bundle.getString(code), new Object[] {arg}),
                             bundle.getString(code + "@sqlstate"));
   }
}
