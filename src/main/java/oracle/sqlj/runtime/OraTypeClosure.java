/*
 * Moves one statement parameter between Java and the database by its Java type. setObject binds an
 * IN value, registerParameter declares an OUT slot by the parameter's SQL type, and getObject
 * reads the OUT value back after execution. OraProfile.getTypeClosure hands out one of three
 * shared instances: this base for JDBC types, ORADataClosure or SerializableClosure. None of them
 * has fields, so one instance serves every statement. The subclasses convert the value and then
 * defer to the base setObject, so null handling and binding with the SQL type stay in one place.
 */
package oracle.sqlj.runtime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sqlj.runtime.error.OraCustomizationErrors;

/**
 * Binds, registers and reads a parameter by its Java type. This one serves the JDBC types:
 * the value is bound with its SQL type and read back checked against the wanted class.
 */
class OraTypeClosure implements OraConsts
{
   void setObject(OraRTStatement stmt, int position, Object arg, OraTypeInfo paramInfo)
     throws SQLException
   {
      int sqlType = paramInfo.getTypeInfo().getSQLType();
      // Null goes through setNull with the declared SQL type; e.g. a null argument of SQL type -2
      // becomes setNull(position, -2).
      if (arg == null)
         stmt.getOraclePreparedStatement().setNull(position, sqlType);
      else
         stmt.getOraclePreparedStatement().setObject(position, arg, sqlType);
   }

   Object getObject(OraRTStatement stmt, int position, Class respType, OraTypeInfo paramInfo)
     throws SQLException
   {
      return stmt.getRTCallableStatement().getObject(position, respType);
   }

   void registerParameter(OraRTStatement stmt, int position, OraTypeInfo paramInfo)
     throws SQLException
   {
      stmt.getOracleCallableStatement().registerOutParameter(position, paramInfo.getTypeInfo().getSQLType());
   }


  /**
   * oracle.sql.ORAData: binds the value of its Datum; an OUT value is made by the wanted
   * class's factory.
   */
   static class ORADataClosure extends OraTypeClosure
   {
      void setObject(OraRTStatement stmt, int position, Object arg, OraTypeInfo paramInfo)
        throws SQLException
      {
         // The ORAData converts itself using the statement's connection, and toJdbc gives the
         // plain JDBC value that the base then binds; a null argument reaches the base unchanged
         // and is bound with setNull.
         if (arg != null)
            arg = ((ORAData)arg).toDatum(stmt.getOraclePreparedStatement().getConnection()).toJdbc();
         super.setObject(stmt, position, arg, paramInfo);
      }

      Object getObject(OraRTStatement stmt, int position, Class respType, OraTypeInfo paramInfo)
        throws SQLException
      {
         Object value = stmt.getOracleCallableStatement().getObject(position);
         try
         {
            // The factory comes from a public static no-argument getFactory on the wanted class,
            // found by reflection; a class without one ends in the SQLException below.
            ORADataFactory factory = (ORADataFactory)respType.getMethod("getFactory", new Class[0]).invoke(null, new Object[0]);
            return factory.create(value == null ? null : new Datum(value), paramInfo.getTypeInfo().getSQLType());
         }
         catch (ReflectiveOperationException e)
         {
            throw new SQLException("no ORAData factory in " + respType.getName(), e);
         }
      }
   }


  /**
   * A serializable Java class that is no JDBC type: bound as its serialized bytes, which only
   * RAW, LONG RAW and BLOB hold.
   */
   static class SerializableClosure extends OraTypeClosure
   {
      void setObject(OraRTStatement stmt, int position, Object arg, OraTypeInfo paramInfo)
        throws SQLException
      {
         int sqlType = paramInfo.getTypeInfo().getSQLType();
         // Only RAW (-2), LONG RAW (-4) and BLOB (2004) can hold the serialized bytes; e.g. SQL
         // type 12 raises ORT-0010 with "12" in its text before anything is serialized.
         if (sqlType != RAW && sqlType != LONG_RAW && sqlType != BLOB)
            OraCustomizationErrors.raise("ORT-0010", String.valueOf(sqlType));
         byte[] bytes = null;
         if (arg != null)
         {
            try
            {
               ByteArrayOutputStream bos = new ByteArrayOutputStream();
               ObjectOutputStream oos = new ObjectOutputStream(bos);
               oos.writeObject(arg);
               // Closing flushes the object stream into bos before its bytes are taken.
               oos.close();
               bytes = bos.toByteArray();
            }
            catch (java.io.IOException e)
            {
               throw new SQLException("cannot serialize " + arg.getClass().getName(), e);
            }
         }
         // A null argument leaves bytes null, so the base binds setNull with the RAW, LONG RAW or
         // BLOB type.
         super.setObject(stmt, position, bytes, paramInfo);
      }

      Object getObject(OraRTStatement stmt, int position, Class respType, OraTypeInfo paramInfo)
        throws SQLException
      {
         byte[] bytes = stmt.getOracleCallableStatement().getBytes(position);
         if (bytes == null)
            return null;
         try
         {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object o = ois.readObject();
            ois.close();
            return o;
         }
         catch (Exception e)
         {
            throw new SQLException("cannot read a " + respType.getName(), e);
         }
      }
   }
}
