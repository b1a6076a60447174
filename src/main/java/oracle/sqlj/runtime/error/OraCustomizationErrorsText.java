package oracle.sqlj.runtime.error;

import java.util.ListResourceBundle;

/**
 * The English message bundle, the base of the localized ones.
 */
public class OraCustomizationErrorsText extends ListResourceBundle {

    public Object[][] getContents() {
      return contents;
    }

    /**
     * "ORT-nnnn" holds the message, where {0} marks an inserted argument; "ORT-nnnn@sqlstate"
     * its SQLSTATE.
     */
    private static final Object[][] contents = {
// SQLJ: BEGIN ErrorCode
{"ORT-0010", "Java serialization is not supported for SQL type: {0}"},
{"ORT-0010@sqlstate", "08000"},
// SQLJ: END ErrorCode
    };
}
