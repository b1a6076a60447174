// Stand-in for outside code that can't be had here: the maker's connection, statement and result set
// classes, as one proxy handler over the stand-in database's (H2's) objects.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleStatement;
import oracle.jdbc.internal.OracleConnection;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.ORADataFactory;
import oracle.sql.RAW;

/**
 * Handler of the proxies that the stand-in driver returns: a connection implements
 * oracle.jdbc.internal.OracleConnection, a statement OracleStatement, OraclePreparedStatement or
 * OracleCallableStatement, a result set oracle.jdbc.driver.OracleResultSet. It answers the
 * driver's own members and hands every other call to H2, wrapping the statements and result sets
 * that come back.
 */
final class StandIn implements InvocationHandler
{
   /** The H2 object. */
   private final Object target;

   /** The proxy that made this one: a statement's connection, a result set's statement; or null. */
   private final Object parent;

   /** A connection's close callback and its object. */
   private OracleCloseCallback closeCallback;
   private Object closeObject;

   /** A connection's type map (H2 refuses non-empty ones). */
   private Map typeMap;

   private StandIn(Object target, Object parent)
   {
      this.target = target;
      this.parent = parent;
   }

   /**
    * Wraps an H2 connection.
    */
   static Connection wrapConnection(Connection conn)
   {
      return (Connection) proxy(OracleConnection.class, conn, null);
   }

   /**
    * Wraps a statement or result set; returns any other value as it is.
    */
   private static Object wrap(Object value, Object parent)
   {
      if (value == null
          || (Proxy.isProxyClass(value.getClass())
              && Proxy.getInvocationHandler(value) instanceof StandIn)) {
         return value;
      }
      if (value instanceof CallableStatement) {
         return proxy(OracleCallableStatement.class, value, parent);
      }
      if (value instanceof PreparedStatement) {
         return proxy(OraclePreparedStatement.class, value, parent);
      }
      if (value instanceof Statement) {
         return proxy(OracleStatement.class, value, parent);
      }
      if (value instanceof ResultSet) {
         return proxy(OracleResultSet.class, value, parent);
      }
      return value;
   }

   private static Object proxy(Class iface, Object target, Object parent)
   {
      return Proxy.newProxyInstance(StandIn.class.getClassLoader(), new Class[] { iface },
                                    new StandIn(target, parent));
   }

   /**
    * Calls a method on an object, giving back the exception that the method threw.
    */
   private static Object call(Method m, Object obj, Object[] args) throws Throwable
   {
      try {
         return m.invoke(obj, args);
      }
      catch (InvocationTargetException ex) {
         throw ex.getCause();
      }
   }

   public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
   {
      String name = m.getName();
      int n = (args == null) ? 0 : args.length;

      if (m.getDeclaringClass() == Object.class) {
         if (name.equals("equals")) {
            return Boolean.valueOf(proxy == args[0]);
         }
         if (name.equals("hashCode")) {
            return Integer.valueOf(System.identityHashCode(proxy));
         }
         return "StandIn[" + target + "]";
      }

      if (target instanceof Connection) {
         Connection conn = (Connection) target;
         // Always 0 in this stub, since it keeps no statement cache; the public driver reports the
         // configured cache size.
         if (name.equals("getStmtCacheSize")) {
            return Integer.valueOf(0);
         }
         if (name.equals("getUserName")) {
            return conn.getMetaData().getUserName();
         }
         if (name.equals("registerCloseCallback")) {
            closeCallback = (OracleCloseCallback) args[0];
            closeObject = args[1];
            return null;
         }
         if (name.equals("close") && n == 0) {
            if (closeCallback != null && !conn.isClosed()) {
               closeCallback.beforeClose((OracleConnection) proxy, closeObject);
               conn.close();
               closeCallback.afterClose(closeObject);
            }
            else {
               conn.close();
            }
            return null;
         }
         if (name.equals("setTypeMap")) {
            typeMap = (Map) args[0];
            return null;
         }
         if (name.equals("getTypeMap")) {
            return (typeMap != null) ? typeMap : new HashMap();
         }
      }

      if (target instanceof Statement) {
         // This stub ignores these calls, while the public driver uses column and parameter type
         // definitions to choose how values are fetched and bound.
         if (name.equals("defineColumnType") || name.equals("defineParameterType")
             || name.equals("setFormOfUse") || name.equals("setCheckBindTypes")) {
            return null;                  // hints that H2 has no use for
         }
         if (name.equals("setRowPrefetch")) {
            ((Statement) target).setFetchSize(((Integer) args[0]).intValue());
            return null;
         }
         if (name.equals("setFixedCHAR")) {
            ((PreparedStatement) target).setObject(((Integer) args[0]).intValue(), args[1], Types.CHAR);
            return null;
         }
         // The public driver keeps a statement closed this way in its explicit cache under the
         // key; this stub only closes it.
         if (name.equals("closeWithKey")) {
            ((Statement) target).close();  // no statement cache here
            return null;
         }
         // This stub drops the scale and maximum-length arguments of the four-argument form.
         if (name.equals("registerOutParameter") && n == 4) {
            ((CallableStatement) target).registerOutParameter(((Integer) args[0]).intValue(),
                                                              ((Integer) args[1]).intValue());
            return null;
         }
         if (name.equals("getConnection") && parent != null) {
            return parent;
         }
      }

      if (target instanceof ResultSet) {
         ResultSet rs = (ResultSet) target;
         if (name.equals("getStatement") && parent != null) {
            return parent;
         }
         if (name.equals("getCursor")) {
            Object value = rs.getObject(((Integer) args[0]).intValue());
            if (value != null && !(value instanceof ResultSet)) {
               throw new SQLException("column " + args[0] + " is not a cursor");
            }
            return wrap(value, null);
         }
         if (name.equals("getOracleObject")) {
            return toDatum(rs.getObject(((Integer) args[0]).intValue()));
         }
         if (name.equals("getORAData")) {
            int i = ((Integer) args[0]).intValue();
            return ((ORADataFactory) args[1]).create(toDatum(rs.getObject(i)),
                                                     rs.getMetaData().getColumnType(i));
         }
         if (name.equals("getCustomDatum")) {
            int i = ((Integer) args[0]).intValue();
            return ((CustomDatumFactory) args[1]).create(toDatum(rs.getObject(i)),
                                                         rs.getMetaData().getColumnType(i));
         }
         if (name.equals("getObject") && n == 2 && m.getParameterTypes()[0] == int.class
             && m.getParameterTypes()[1] == Map.class) {
            return readObject(rs, ((Integer) args[0]).intValue(), (Map) args[1]);
         }
      }

      Object result = call(m, target, args);
      Object madeBy = null;
      if ((result instanceof Statement && target instanceof Connection)
          || (result instanceof ResultSet && target instanceof Statement)) {
         madeBy = proxy;
      }
      return wrap(result, madeBy);
   }

   /**
    * A JDBC value as a Datum.
    */
   private static Datum toDatum(Object value)
   {
      if (value == null) {
         return null;
      }
      if (value instanceof byte[]) {
         return new RAW((byte[]) value);
      }
      if (value instanceof Blob) {
         return new BLOB((Blob) value);
      }
      if (value instanceof Clob) {
         return new CLOB((Clob) value);
      }
      // In this stub, values other than bytes and LOBs come back as a plain Datum, not as the
      // typed Datum subclasses that the public driver returns.
      return new Datum(value);
   }

   /**
    * getObject(i, map): a ROW value read into the map's SQLData class (the one named by the
    * column's type name, else the first one in the map); otherwise the plain value.
    */
   private static Object readObject(ResultSet rs, int i, Map map) throws SQLException
   {
      Object value = rs.getObject(i);
      String typeName = rs.getMetaData().getColumnTypeName(i);
      Class cls = null;
      if (map != null) {
         Object named = map.get(typeName);
         if (named instanceof Class && SQLData.class.isAssignableFrom((Class) named)) {
            cls = (Class) named;
         }
         // When the column's type name is not a key, this stub falls back to the first SQLData
         // class in the map, whereas JDBC maps a structured value only by its SQL type name.
         for (Iterator it = map.entrySet().iterator(); cls == null && it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getValue() instanceof Class && SQLData.class.isAssignableFrom((Class) e.getValue())) {
               cls = (Class) e.getValue();
               typeName = String.valueOf(e.getKey());
            }
         }
      }
      if (cls == null || !(value instanceof ResultSet)) {
         return wrap(value, null);
      }
      SQLData data;
      try {
         data = (SQLData) cls.getConstructor().newInstance();
      }
      catch (Exception ex) {
         throw new SQLException("cannot make a " + cls.getName() + ": " + ex, ex);
      }
      ResultSet row = (ResultSet) value;
      row.next();
      SQLInput in = (SQLInput) Proxy.newProxyInstance(StandIn.class.getClassLoader(),
                                                      new Class[] { SQLInput.class },
                                                      new RowInput(row));
      data.readSQL(in, typeName);
      return data;
   }

   /**
    * The SQLInput over a ROW: readXxx(...) is getXxx(k++, ...) on the row's result set.
    */
   private static final class RowInput implements InvocationHandler
   {
      private final ResultSet row;
      private int k = 1;

      RowInput(ResultSet row)
      {
         this.row = row;
      }

      public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
      {
         String name = m.getName();
         if (m.getDeclaringClass() == Object.class) {
            if (name.equals("equals")) {
               return Boolean.valueOf(proxy == args[0]);
            }
            if (name.equals("hashCode")) {
               return Integer.valueOf(System.identityHashCode(proxy));
            }
            return "RowInput[" + row + "]";
         }
         if (name.equals("wasNull")) {
            return Boolean.valueOf(row.wasNull());
         }
         Class[] types = m.getParameterTypes();
         Class[] getTypes = new Class[types.length + 1];
         Object[] getArgs = new Object[types.length + 1];
         getTypes[0] = int.class;
         getArgs[0] = Integer.valueOf(k++);
         for (int j = 0; j < types.length; j++) {
            getTypes[j + 1] = types[j];
            getArgs[j + 1] = args[j];
         }
         Method get = ResultSet.class.getMethod("get" + name.substring(4), getTypes);
         return call(get, row, getArgs);
      }
   }
}
