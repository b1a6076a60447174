package sqlj.runtime.profile.ref;

import java.math.BigDecimal;
import java.sql.SQLException;

import sqlj.runtime.profile.RTStatement;

/**
 * A statement that calls a stored procedure or function, with OUT parameters.
 */
public interface RTCallableStatement extends RTStatement
{
   public void registerOutParameter(int position, int sqlType) throws SQLException;

   public BigDecimal getBigDecimal(int position) throws SQLException;

   public Object getObject(int position, Class type) throws SQLException;
}
