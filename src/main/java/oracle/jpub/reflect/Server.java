/*
 * Serves as the server-side end of a reflection bridge, running inside the database JVM. It
 * resolves classes by name, optionally qualified with a schema, and caches constructors, methods
 * and fields under string keys built from class name, member name and a type-descriptor signature.
 * The invoke and evaluate methods take serialized arguments or objects, run them, and return
 * either the serialized result or the serialized exception. Constructed objects are kept in a
 * handle table so later calls can target them by a long ID. The public reflect methods walk
 * classes and packages and produce a line-based text description, which reflect2 can also return
 * as a temporary CLOB.
 */
package oracle.jpub.reflect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleDriver;
import oracle.sql.CLOB;

/**
 * The class used in the server-side implementation of reflection.
 */
public class Server
{
  /**
   * Keys follow descriptor codes: one letter for primitives, "L" plus the dotted name for
   * reference types, and a dimension count prefix for arrays, so int[][] is stored as "2I";
   * getType adds missing entries as it goes.
   */
  private static Hashtable m_classes  = new Hashtable(); /// types by name
  /**
   * Like the other member caches, this static table is never cleared, so a resolved member stays
   * cached for the life of the class.
   */
  private static Hashtable m_methods  = new Hashtable(); /// methods by class
  private static Hashtable m_declaredMethods  = new Hashtable(); /// methods by class
  private static Hashtable m_fields  = new Hashtable(); /// fields by class
  private static Hashtable m_declaredFields  = new Hashtable(); /// fields by class
  private static Hashtable m_constructors  = new Hashtable(); /// constructors by class
  private static Hashtable m_declaredConstructors  = new Hashtable(); /// constructors by class
  private static final Class[] m_emptySig = new Class[0]; /// the empty signature
  /**
   * getSig overwrites and returns this same array for every one-character signature, so a caller
   * must use the result before the next such call.
   */
  private static Class[] m_oneSig = new Class[] {int.class}; /// signature with one argument
  /**
   * Holds the unparsed rest of a signature while getType consumes it one type at a time.
   */
  private static String[] m_sa = new String[] {""}; /// current string signature

  /**
   * Seeds the primitive codes and the one-dimensional primitive arrays, so getType can find these
   * without a class lookup.
   */
  static
  {
    m_classes.put ("V", void.class);
    m_classes.put ("Z", boolean.class);
    m_classes.put ("B", byte.class);
    m_classes.put ("S", short.class);
    m_classes.put ("C", char.class);
    m_classes.put ("I", int.class);
    m_classes.put ("J", long.class);
    m_classes.put ("D", double.class);
    m_classes.put ("F", float.class);
    m_classes.put ("1Z", Array.newInstance(boolean.class,0).getClass());
    m_classes.put ("1B", Array.newInstance(byte.class,0).getClass());
    m_classes.put ("1S", Array.newInstance(short.class,0).getClass());
    m_classes.put ("1C", Array.newInstance(char.class,0).getClass());
    m_classes.put ("1I", Array.newInstance(int.class,0).getClass());
    m_classes.put ("1J", Array.newInstance(long.class,0).getClass());
    m_classes.put ("1D", Array.newInstance(double.class,0).getClass());
    m_classes.put ("1F", Array.newInstance(float.class,0).getClass());
  }

  /**
   * FLAG_* values are bit masks meant to be OR-ed into the flags argument of reflect; for example
   * 1|2|64 = 67 resets, limits output to declared methods and prints debug output.
   */
  public static final int FLAG_RESET     = 1; /// flag: reset the list of already reported classes
  public static final int FLAG_DECLARED_ONLY  = 1<<1; /// flag: report only declared methods
  public static final int FLAG_STATIC_ONLY    = 1<<2; /// flag: report only static methods
  public static final int FLAG_CLASSES_ONLY   = 1<<3; /// flag: report only classes (but not interfaces)
  public static final int FLAG_SERIALIZABLE_ARGUMENTS_ONLY  = 1<<4; /// flag: report only methods with serializable arguments
  public static final int FLAG_TRANSITIVE_CLOSURE  = 1<<5;///< flag: add classes to reflection by argument type (arg and return types, exceptions)
  public static final int FLAG_DEBUG      = 1<<6; /// flag: show debug output

  private static Connection defaultConnection  = null;

  /**
   * The per-run state below is rebuilt by reflect(String,int) and then read by the private reflect
   * and checkTransitive, so those helpers only work after that setup.
   */
  private static Hashtable m_currentClasses= null;
  private static Hashtable m_transitiveClasses= null;
  /**
   * Names already described, both classes and package prefixes, so each is emitted at most once;
   * it survives between runs unless FLAG_RESET is given.
   */
  private static Hashtable m_classesPublished = null;
  private static boolean   m_staticOnly= false;
  private static boolean   m_serializableArgumentsOnly= false;
  private static boolean   m_transitiveClosure = false;
  private static boolean   m_declaredOnly= false;
  private static boolean   m_classesOnly = false;
  private static Class     dbmsJava = null;
  private static Method    classForNameAndSchemaByName = null;
  private static Method    classForNameAndSchemaBySchema = null;
  private static Field     loginSchema = null;
  /**
   * Handles are issued as m_base+1, m_base+2, ..., and m_seq is the highest one given out so far.
   */
  private static long m_seq;
  private static long m_base;
  /**
   * m_objs maps handle to object and m_tags maps object to handle; registerInstance and the
   * release methods keep both tables in step.
   */
  private static Hashtable m_objs = new Hashtable();
  private static Hashtable m_tags = new Hashtable();
  private static boolean   DEBUG=true;

  /**
   * Forces m_base to zero or below, so valid handles start just above a non-positive base; a hash
   * code of 12345 gives base -12345 and a first handle of -12344.
   */
  static
  {
    m_base = Server.class.hashCode();
    m_base = m_base > 0 ? -m_base : m_base;
    m_seq = m_base;
  }
  
  private Server ()
  {
  }
    
  /**
   * Get an instance from the handle
   * @param handle handle to the object in this server session
   */
  public static Object _getInstance (long handle)
  {
    // Any value outside the issued range, including the base itself, which stands for null, yields
    // null without a table lookup.
    if (handle <= m_base || handle > m_seq)
      return null;
    else
      return m_objs.get(new Long(handle));
  }

  /**
   * Get the handle of the object
   * @param x the object or null
   */
  public static long _setInstance (Object x)
  {
    // Null is encoded as the base value, which _getInstance maps back to null.
    if(x == null) return m_base;
    // The lookup uses Hashtable equality, so an object equal to one already registered reuses that
    // handle instead of getting a new one.
    Long l = (Long)m_tags.get(x);
    if(l != null)
    {
      return l.longValue();
    }
    else
    {
      return Server.registerInstance(x);
    }
  }
    
  /**
   * Queues a type for a later reflection pass unless it is primitive, under a java. package,
   * already published, or already queued in the current or next pass; for arrays only the
   * component type is checked, so String[][] reduces to String and is skipped.
   */
  private static void checkTransitive (Class c)
  {
    if (c.isPrimitive())
      return;

    if (c.isArray())
    {
      checkTransitive (c.getComponentType());
      return;
    }

    String n = c.getName ();
    if (n.startsWith ("java.") ||
        m_classesPublished.get (n) != null ||
        m_currentClasses.get (n) != null ||
        m_transitiveClasses.get (n) != null)
      return;

    m_transitiveClasses.put (n, "");
  }
  
  /**
   * Tries three lookups in turn: an explicit name@schema via DbmsJava, then the login schema,
   * falling back to Class.forName on any error; if these throw ClassNotFoundException, it tries
   * each schema that owns a valid Java class of that name. Any text after ':' is dropped first, so
   * "a.B:I" looks up "a.B".
   */
  private static Class classForName(String classString) throws ClassNotFoundException
  {
    // DbmsJava and the reflective Method and Field objects below are looked up once and kept in
    // static fields for later calls.
    if (dbmsJava == null)
      dbmsJava = Class.forName ("oracle.aurora.rdbms.DbmsJava");
    
    String klass  = classString;

    Class theClass = null;
    
    if(DEBUG)
    {
      System.out.println("[Server] classForName: klass="+klass);
    }
    
  // first check if we have a signature
    int delim  = klass.indexOf (':');
    if (delim >= 0)
    {
      klass  = klass.substring (0, delim);
    }

    delim  = klass.indexOf ('@');
    try
    {
      if (delim >= 0)
      {
        try
        {
          if (classForNameAndSchemaByName == null)
            classForNameAndSchemaByName = dbmsJava.getMethod ("classForNameAndSchema", new Class[] {String.class, String.class});

          // For "pkg.C@SCOTT" this passes "pkg.C" and "SCOTT".
          Object[] parameters = new Object[] {klass.substring (0, delim), klass.substring (delim+1) };
          theClass  = (Class)classForNameAndSchemaByName.invoke (null, parameters);
        }
        catch (Exception e)
        {
          throw new ClassNotFoundException ("Lookup in schema failed: "+e.toString());
        }
      }
      else
      {
        try
        {
          if (classForNameAndSchemaBySchema == null)
          {
            Class dbmsRealm = Class.forName ("oracle.aurora.rdbms.DbmsRealm");
            loginSchema = dbmsRealm.getField ("theLoginSchema");
            Class[] classes = new Class[] {String.class,Class.forName("oracle.aurora.rdbms.Schema")};
              classForNameAndSchemaBySchema = dbmsJava.getMethod ("classForNameAndSchema", classes);
          }
          if (DEBUG)
          {
            System.out.println("[Server] classForName: loginSchema="+loginSchema);
          }
          // theLoginSchema is a static field, so it is read with a null target on every call and
          // reflects the current session's schema.
          Object[] parameters = new Object[] {klass, loginSchema.get (null)};
          theClass  = (Class)classForNameAndSchemaBySchema.invoke (null, parameters);

          if (DEBUG)
          {
            System.out.println("[Server] classForName: theClass="+theClass);
          }
        }
        catch (Throwable e)
        {
          try {
            if (DEBUG)
              System.out.println("[Server] classForName: Class.forName("+klass+")");
            theClass = Class.forName (klass);
          } catch (ClassNotFoundException e1) {
            if (DEBUG)
              System.out.println("[Server] classForName: Cannot find"+klass);
            throw e1;
          }
        }
      }
    }
    catch (ClassNotFoundException e)
    {
      ResultSet rs = null;
      PreparedStatement s = null;
      
      try
      {
        /* If above attempt to reflect this as a common system class fails then attempt as a user class. 
         * Get a list of schemas having this class and try them until one of them succeeds in returning a 
         * loadable class.
         */
        String owner = null;
        // The owner query needs a connection, so this may open the default connection on first
        // use.
        initDefaultConnection(true);
        String sql = "SELECT OWNER FROM ALL_OBJECTS WHERE DBMS_JAVA.LONGNAME(OBJECT_NAME)=? "+
          "AND OBJECT_TYPE='JAVA CLASS' AND STATUS='VALID'";
        s = defaultConnection.prepareStatement(sql);
        // The dictionary stores class names with slashes, so a.b.C is matched as a/b/C.
        s.setString(1, klass.replace('.', '/'));
        rs = s.executeQuery();
        if(DEBUG) System.out.println("[Server] look up an owner <" + sql +"> from schema "+((OracleConnection)defaultConnection).getUserName());

        while (rs.next()) // check the owners
        {
          try
          {
              owner = rs.getString(1);
              if(DEBUG) System.out.println("[Server] classForName: Check schema <"+owner+">");
              Class dbmsJava = Class.forName("oracle.aurora.rdbms.DbmsJava");
              Method m = dbmsJava.getMethod("classForNameAndSchema",new Class[]{String.class, String.class});
              theClass = (Class)m.invoke(dbmsJava, new Object[]{klass, owner});
              if(DEBUG) System.out.println("[Server] classForName: Get class <"+theClass+">");
              // A schema can list the class yet still return null, in which case the next owner
              // row is tried.
              if(theClass == null) continue;                  // not found in this owner version
              break;
          }
          catch(Throwable t)
          {
            if(DEBUG)
            {
              t.printStackTrace();
            }
            continue; // not found in this owner present version
          }
        }
        if(theClass == null)
        {
            // Reached when no owner row yields a class; the exception is turned into
            // ClassNotFoundException by the handler below.
            throw new NullPointerException("Reflecting Class "+theClass+" as user class returns null");
        }
      }
      catch(Exception exn)
      {
        throw new ClassNotFoundException(exn.toString());
      }
      finally
      {
         if (rs != null) try{ rs.close(); } catch (SQLException exn) {}
         if (s != null) try{ s.close(); } catch (SQLException exn) {}
      }
    }
    return theClass;
  }
  
  /**
   * Reads exactly one object from the bytes. If a class cannot be resolved, it reads again from
   * the start with the server's resolver stream, found reflectively. Any failure in that retry
   * surfaces as an IOException carrying the message.
   */
  static Object deserialize (byte[] ba) throws IOException, ClassNotFoundException
  {
    ObjectInputStream ois = new ObjectInputStream (new ByteArrayInputStream (ba));
    
    Object res = null;
    try
    {
      res = ois.readObject ();
      ois.close ();
    }
    catch (ClassNotFoundException e1)
    {
      try
      {
        ois.close ();
        Class resolverClass = Class.forName ("oracle.aurora.rdbms.ObjectInputStreamWithResolver");
        Constructor c  = resolverClass.getConstructor (new Class[] { InputStream.class } );
        ois = (ObjectInputStream)c.newInstance (new Object[] { new ByteArrayInputStream (ba) });
        res = ois.readObject ();
        ois.close ();
      }
      catch (Throwable t)
      {
        if(DEBUG) t.printStackTrace();
        throw new IOException (t.getMessage ());
      }
    }
    return res;
  }
  
  /**
   * Runs an RObject shipped in serialized form and returns its serialized result. On failure it
   * returns the unwrapped cause, or failing that a plain Exception describing it, and returns null
   * only when even that cannot be serialized.
   */
  public static byte[] evaluate (byte[] remoteObject)
  {
    try
    {
      return serialize (((RObject)deserialize (remoteObject)).evaluate ());
    }
    catch (Throwable e)
    {
      Throwable t = e;
      // Unwraps reflection wrappers so the caller receives the exception the target code actually
      // threw.
      if (t instanceof InvocationTargetException)
        t = ((InvocationTargetException)t).getTargetException ();
      
      try
      {
        return serialize (t);
      }
      catch (IOException e1)
      {
        try
        {
          return serialize (new Exception ("Unable to serialize exception: " + t.toString ()));
        }
        catch (IOException e2)
        {
          return null;
        }
      }
    }
    
  }
  
  /**
   * The cache key is "class.sig" here, while the declared-constructor cache below uses
   * "class:sig", so the two tables never share entries.
   */
  static Constructor getConstructor (String klass, String sig) throws ClassNotFoundException, NoSuchMethodException
  {
    Constructor m  = (Constructor)m_constructors.get (klass + "." + sig);
    if (m == null)
    {
      Class c  = classForName (klass);
      Class[] cls    = getSig (sig);
      m = c.getConstructor (cls);
      m_constructors.put (klass + "."+sig, m);
    }
    return m;
  }

  static Constructor getDeclaredConstructor (String klass, String sig) throws ClassNotFoundException, NoSuchMethodException
  {
    Constructor co  = (Constructor)m_declaredConstructors.get (klass + ":" + sig);
    if (co == null)
    {
      Class c  = classForName (klass);
      Class[] cls    = getSig (sig);
      co = c.getDeclaredConstructor (cls);
      m_declaredConstructors.put (klass + ":"+sig, co);
    }
    return co;
  }

  /**
   * Returns every declared constructor, with entries set to null in place for non-public ones and,
   * when m_serializableArgumentsOnly is set, for any constructor with a non-serializable
   * parameter; callers must skip nulls.
   */
  static Constructor[] getDeclaredConstructors (String klass, boolean debug) throws ClassNotFoundException, NoSuchMethodException
  {
    Class c  = classForName (klass);
    Constructor[] cos  = c.getDeclaredConstructors ();

    if (debug)
      System.out.println (klass + " getDeclaredConstructors: " + cos.length);

    for (int i=0; i<cos.length; i++)
    {
      if (Modifier.isPublic (cos[i].getModifiers ()))
      {
        if (m_serializableArgumentsOnly)
        {
          boolean serializable = true;
          int j=0;
          Class[] args = cos[i].getParameterTypes ();
          // Stops at the first non-serializable parameter, so j reports how many were checked.
          for (; serializable && j<args.length; j++)
            serializable = isSerializable (args[j]);
          
          if (debug)
            System.out.println ("constructors: " + i + ", " + serializable + ", " + args.length + ", " + j);
          
          if (!serializable)
            cos[i] = null;
        }
      }
      else
      {
        if (debug)
          System.out.println ("constructors: " + i + " not public");
        cos[i] = null;
      }
    }
    
    return cos;
  }
  
  static Field getDeclaredField (String klass, String name) throws ClassNotFoundException, NoSuchFieldException
  {
    Field f  = (Field)m_declaredFields.get (klass + "." + name);
    if (f == null)
    {
      Class c  = classForName (klass);
      f = c.getDeclaredField (name);
      m_declaredFields.put (klass + "."+name, f);
    }
    return f;
  }

  static Method getDeclaredMethod (String klass, String name, String sig) throws ClassNotFoundException, NoSuchMethodException
  {
    Method m  = (Method)m_declaredMethods.get (klass + "." + name + ":" + sig);
    if (m == null)
    {
      Class c  = classForName (klass);
      Class[] cls    = getSig (sig);
      m = c.getDeclaredMethod (name, cls);
      m_declaredMethods.put (klass + "."+name+":"+sig, m);
    }
    return m;
  }
  
  static Field getField (String klass, String name) throws ClassNotFoundException, NoSuchFieldException
  {
    Field f  = (Field)m_fields.get (klass + "." + name);
    if (f == null)
    {
      Class c  = classForName (klass);
      f = c.getField (name);
      m_fields.put (klass + "."+name, f);
    }
    return f;
  }
  
  static Method getMethod (String klass, String name, String sig) throws ClassNotFoundException, NoSuchMethodException
  {
    Method m  = (Method)m_methods.get (klass + "." + name + ":" + sig);
    if (m == null)
    {
      Class c  = classForName (klass);
      Class[] cls    = getSig (sig);
      m = c.getMethod (name, cls);
      m_methods.put (klass + "."+name+":"+sig, m);
    }
    return m;
  }
  
  /**
   * Turns a descriptor string into parameter types. For example "ILjava/lang/String;[I" yields
   * int, String and int[]; an empty or null signature yields the shared empty array.
   */
  private static Class[] getSig (String sig)
  {
    if (sig == null || sig.equals(""))
      return m_emptySig;
    
    m_sa[0] = sig;
    
    // A single character can only be one primitive code, so it is parsed without building a
    // Vector.
    if (sig.length() == 1)
    {
      m_oneSig[0] = getType (m_sa);
      return m_oneSig;
    }
    else
    {
      Vector v = new Vector ();
      Class c;
      // getType returns null once the remaining text is empty or has been set to null, which ends
      // the loop.
      while ((c = getType (m_sa)) != null)
        v.addElement (c);
      Class[] ca = new Class[v.size()];
      v.copyInto (ca);
      return ca;
    }
  }
  
  /**
   * Consumes one type from the front of sa[0] and stores the remainder back into sa[0]. Leading
   * '[' characters count dimensions; "L...;" names a class, a missing ';' takes the rest of the
   * string, and any other character is looked up as a primitive code.
   */
  private static Class getType (String[] sa)
  {
    int idx = 0;
    int pos = 0;
    Class c;
    String type = null;
    String className = null;
    
    if (sa[0] == null || sa[0].equals(""))
      return null;
    
    if(DEBUG)
    {
      System.out.print("[Server] getType sa=<");
      for(int k=0; sa != null && k < sa.length; k++)
      {
        System.out.print(sa[k]+",");
      }
      System.out.println(">");
    }
    
    while (sa[0].charAt (idx) == '[')
      idx ++;

    // Any error while resolving a class name is reported only as a bare NullPointerException.
    if (sa[0].charAt (idx) == 'L')
    {
      try
      {
        pos  = sa[0].indexOf (";");
        if (pos < 0)
        {
          className  = sa[0].substring (idx + 1).replace ('/', '.');
          sa[0]  = null;
        }
        else
        {
          className  = sa[0].substring (idx + 1, pos).replace ('/', '.');
          sa[0]  = sa[0].substring (pos + 1);
        }
        type = "L" + className;
        c  = (Class)m_classes.get (type);
        if (c == null)
        {
          c  = classForName (className);
          m_classes.put (type, c);
        }
      }
      catch (Exception e)
      {
        if(DEBUG)
        {
          e.printStackTrace();
          System.out.println("sa[0]=\""+sa[0]+"\" type="+type+" pos="+pos);
        }
        throw new NullPointerException();
      }
    }
    else
    {
      type = sa[0].substring (idx, idx + 1);
      c  = (Class)m_classes.get (type);
      sa[0]  = sa[0].substring (idx + 1);
    }
    
    // Builds array types one dimension at a time and caches each level; for "[[J", c starts as
    // long, and since "1J" is present and "2J" is not, long[][] is created and cached as "2J".
    if (idx > 0)
    {
      c    = (Class)m_classes.get (idx+type);
      if (c == null)
      {
        c    = (Class)m_classes.get (type);

        if(DEBUG&&c==null) System.out.println("[Server] idx="+idx+", type="+type+", c="+c);
        for (int i=1;i<=idx;i++)
        {
          if (m_classes.get (i+type) == null)
          {
            c  = Array.newInstance (c,0).getClass ();
            m_classes.put (i+type, c);
          }
          else
            c  = (Class)m_classes.get (i+type);
        }
      }
    }
    
    return c;
  }

  /**
   * Opens the shared connection once. It first tries the in-server default connection; that call
   * returns null outside the server, which is turned into a NullPointerException to switch to a
   * local OCI sysdba login. The returned flag is the caller's value, forced to true only when the
   * in-server connection was just obtained.
   */
  private static boolean initDefaultConnection(boolean inServer) throws SQLException
  {
    if (defaultConnection == null)
    {
      try
      {
        defaultConnection = new OracleDriver().defaultConnection();
        if(defaultConnection == null) throw new NullPointerException("DefaultConnection is null.");
        inServer = true;                    // OracleDriver.defaultConnection() doesn't throw an exception if not in server. Just returns null.
      }
      catch (NullPointerException callNotInServerExn)
      {
        try
        {
          Properties up = new Properties();
          up.put("user", "SYS");
          up.put("password", "X");
          up.put("internal_logon", "sysdba");
          defaultConnection = DriverManager.getConnection("jdbc:oracle:oci:@", up);
        }
        catch (SQLException sqle)
        {
          throw sqle;
        }
      }
    }
    return inServer;
  }
  
  /**
   * The method used by the kprb to invoke a method in the server-side JVM.
   *
   * @param klass the class to invoke 
   * @param name the name of the method to invoke (invoked as a contructor if name equals klass or klass ends in "."+name)
   * @param sig the signature of the method to invoke  
   * @param ser_args the arguments (in serialized form)
   * @return byte[] the result (in serialized form)  
   */
  public static byte[] invoke (String klass, String name, String sig, byte[] ser_args) throws IOException
  {
    return invoke (null, klass, name, sig, ser_args);
  }

  /**
   * Runs a constructor or method named by class, name and descriptor signature, with arguments
   * deserialized as an Object[], and returns the serialized outcome. Errors are also serialized
   * instead of thrown.
   */
  public static byte[] invoke (Long handle, String klass, String name, String sig, byte[] ser_args) throws IOException
  {
    try
    {
      // The call is refused when isSys reports a SYS-level session.
      if(isSys())
      {
        return serialize(new Exception("Cannot invoke a method from SYS: "));
      }
      Object o;
      // For klass "a.b.Foo", a name of "Foo" or "a.b.Foo" selects the constructor.
      if (klass.equals (name) || klass.endsWith ("."+name))
      {
        Constructor c  = getConstructor (klass, sig);
        o = c.newInstance ((Object[])deserialize (ser_args));
        // The new object is registered, and only its Long handle is sent back instead of the
        // object itself.
        o = new Long (registerInstance (o));
      }
      else
        {
            Object callee=null;
            // A null or unknown handle leaves callee null, which Method.invoke accepts only for
            // static methods.
            if(handle!=null)
            {
                callee=_getInstance(handle);
            }
        Method m  = getMethod (klass, name, sig);
         o = m.invoke (callee, (Object[])deserialize (ser_args));
      }
      if(DEBUG) System.out.println("[Server] m.invoke returns <"+o+">");
      return serialize (o);
    }
    catch (Throwable e)
    {
      Throwable t = e;
      if (t instanceof InvocationTargetException)
      {
        // Unlike evaluate, this wraps the target's exception in ServerSideException instead of
        // passing it on bare.
        t= new ServerSideException(((InvocationTargetException)t).getTargetException ());
      }
      if(DEBUG)
        t.printStackTrace();

      try
      {
        return serialize (t);
      }
      catch (IOException e1)
      {
        try
        {
          return serialize (new Exception ("Unable to serialize exception: " + t.toString ()));
        }
        catch (IOException e2)
        {
          return null;
        }
      }
    }
  }
  
  /**
   * Arrays are judged by their innermost component and primitives always count, so int[][] passes
   * while Object[] fails.
   */
  private static boolean isSerializable (Class c)
  {
    return c.isArray() ? isSerializable (c.getComponentType())
                        : c.isPrimitive() ? true : Serializable.class.isAssignableFrom(c);
  }

  /**
   * Reports true when the policy table query succeeds with the current connection and false when
   * it raises an SQLException; a failure to open the connection also gives false.
   */
  private static boolean isSys()
  {
    boolean isSys  = true;
    Statement s = null;
    ResultSet rs = null;

    try
    {
      initDefaultConnection(true);
      s = defaultConnection.createStatement();
      String sql = "SELECT count(*) from java$policy$";
      rs = s.executeQuery(sql);
      isSys = true;
    }
    catch (SQLException sqle)
    {
        isSys = false;
    }
    finally
    {
       if (rs != null) try{ rs.close(); } catch (SQLException exn) {}
       if (s != null) try{ s.close(); } catch (SQLException exn) {}
    }

    return isSys;
  }

  /** A test main method
   * @param args One or more class/package names. Package names ending with ".*".
   */
  public static void main(String[] args)
  {
    // An argument "-N" replaces the flags with the integer N for all following names, so "-2 a.B"
    // reflects a.B with declared methods only.
    int flag = FLAG_DEBUG|FLAG_DECLARED_ONLY|FLAG_RESET;
    for(int i=0; i<args.length; i++)
    {
      if(args[i].startsWith("-"))
      {
        flag = Integer.parseInt(args[i].substring(1));
      }
      else
        System.out.println(reflect(args[i], flag));
    }
  }
  
  private static String printClass (Class c)
  {
    // Appends "[]" for each array level, so String[][] prints as java.lang.String[][].
    return c.isArray() ? printClass (c.getComponentType())+"[]" : c.getName();
  }

  /** Reflects the given classes and packages.
   * @param nameOrPackage A comma-separated list of class and package names. Package names ending with ".*".
   * @param flags A set of FLAG_* options.
   */

  public static String reflect (String nameOrPackage, int flags)
  {
    StringBuffer sb  = new StringBuffer ();

    if ((flags & FLAG_DEBUG)>0)
      System.out.println ("reflect("+nameOrPackage+","+flags+")");

    if ((flags & FLAG_DEBUG)>0)
    {
      sb.append("begin_error reflect(\""+nameOrPackage+"\","+flags+")\nend_error\n");
    }
    
    StringTokenizer st = new StringTokenizer (nameOrPackage, ",");
    Vector packages = new Vector();
    Enumeration e;
    
    if (m_classesPublished == null || (flags & FLAG_RESET) > 0)
      m_classesPublished = new Hashtable ();
      
    m_currentClasses= new Hashtable ();
    m_transitiveClasses= new Hashtable ();
    m_transitiveClosure = (flags & FLAG_TRANSITIVE_CLOSURE) > 0;
    m_serializableArgumentsOnly= (flags & FLAG_SERIALIZABLE_ARGUMENTS_ONLY) > 0;
    m_classesOnly  = (flags & FLAG_CLASSES_ONLY) > 0;
    m_declaredOnly = (flags & FLAG_DECLARED_ONLY) > 0;
    m_staticOnly = (flags & FLAG_STATIC_ONLY) > 0;
    while (st.hasMoreTokens())
    {
      String name  = st.nextToken().trim();
      if (name.endsWith (".*"))
      {
        // "a.b.*" becomes "a/b/", matching the slash form of dictionary names; the prefix is also
        // marked as published so a later run skips it.
        name  = name.substring (0, name.length() - 1).replace ('.', '/');
        if (!packages.contains (name) && m_classesPublished.get (name) == null)
        {
          packages.addElement (name);
          m_classesPublished.put (name, "");
        }
      }
      else
      {
        if (m_currentClasses.get (name) == null &&
            m_classesPublished.get (name) == null)
          m_currentClasses.put (name, "");
      }
    }
      
    if(packages.size() > 0)
    {
      String sql  = "SELECT DBMS_JAVA.LONGNAME(OBJECT_NAME) FROM USER_OBJECTS WHERE "
                     +"OBJECT_TYPE = 'JAVA CLASS' AND STATUS = 'VALID' AND ";

      // One LIKE clause is added per package, and each "?" is bound to its prefix plus "%" below.
      if(packages.size() == 1)
      {
        sql += "DBMS_JAVA.LONGNAME(OBJECT_NAME) LIKE ?";
      }
      else
      {
        sql += "(";
        for (int i=0;i<packages.size ();i++)
        {
          sql += "DBMS_JAVA.LONGNAME(OBJECT_NAME) LIKE ?";
          if (i < packages.size () - 1)
            sql += " OR ";
        }
        sql += ")";
      }

      PreparedStatement s = null;
      ResultSet rs = null;
      boolean inServer = false;

      try
      {
        inServer = initDefaultConnection(inServer);
        
        if (defaultConnection != null)
        {
          // List the classes of the requested packages.
          if ((flags & FLAG_DEBUG) > 0)
             sb.append("begin_error executing: \""+sql+"\"\nend_error\n");

          s = defaultConnection.prepareStatement(sql);
          for (int i=0;i<packages.size ();i++)
            s.setString(i+1, (String)packages.elementAt(i)+"%");
          rs = s.executeQuery();
          while(rs.next())
          {
            String cl    = rs.getString(1);
            int pos      = cl.lastIndexOf ('/');
            String pak   = pos >= 0 ? cl.substring (0, pos + 1) : "";
            cl           = cl.replace('/','.').trim ();
            if ((flags & FLAG_DEBUG) > 0)
            {
              System.out.println("pak="+pak+"  cl="+cl);
              System.out.println("packages.contains(\"" + pak + "\") = "+packages.contains(pak));
              System.out.println("m_currentClasses.get(\"" + cl + "\" = "+ m_currentClasses.get(cl));
            }

            // LIKE "a/b/%" also matches subpackages, so only rows whose parent path is exactly a
            // requested prefix are kept; a/b/C is added but a/b/c/D is not.
            if (packages.contains(pak) && m_currentClasses.get(cl) == null)
            {
              if ((flags & FLAG_DEBUG) > 0)
                 System.out.println ("Added class "+cl);
              m_currentClasses.put(cl, "");
            }
          }
        }
      }
      catch (SQLException exn)
      {
        // A database failure is recorded in the output and reflection still goes on with the
        // explicitly named classes.
        sb.append("begin_error\n"+exn.toString()+"\ninServer = "+inServer+"\nend_error\n");
        if ((flags & FLAG_DEBUG) > 0)
          exn.printStackTrace(System.out);
      }
      finally
      {
        if (rs != null) try{ rs.close(); } catch (SQLException exn) {}
        if (s != null) try{ s.close(); } catch (SQLException exn) {}
      }
    }
    
    if ((flags & FLAG_DEBUG) > 0)
       System.out.println("Info: "+sb.toString ());

    e = m_currentClasses.keys ();
    while(e.hasMoreElements ())
    {
      String klass = (String)e.nextElement ();
      reflect (klass, sb, (flags & FLAG_DEBUG) > 0 );
    }

    // Each pass swaps in the types queued by checkTransitive during the previous pass; it ends
    // because published classes are never queued again.
    while (m_transitiveClasses.size() > 0)
    {
      m_currentClasses = m_transitiveClasses;
      m_transitiveClasses = new Hashtable ();
      e = m_currentClasses.keys ();
      while(e.hasMoreElements ())
      {
        String klass = (String)e.nextElement ();
        reflect (klass, sb, (flags & FLAG_DEBUG) > 0 );
      }
    }

    return sb.toString ();
  }

  /**
   * Appends one class's description to sb, or nothing when it is filtered out. The class is marked
   * published before any work, so errors and type cycles do not cause repeats. Methods failing the
   * filters are nulled in place, and a class with no surviving method is skipped even if it has
   * public constructors.
   */
  private static void reflect (String klass, StringBuffer sb, boolean debug)
  {
    if ((m_transitiveClosure && klass.startsWith ("java.")) || m_classesPublished.get (klass) != null)
    {
      if (debug)
          sb.append("begin_error skipped class "+klass+"\nend_error\n");
      return;
    }

    m_classesPublished.put(klass, "");

    try
    {
      Class c = null;
      try {
        c = classForName (klass);
      }
      catch (ClassNotFoundException exn)
      {
        if(klass.indexOf('@') >= 0)
        {
         throw exn;
        }
        else
        {
          // A bare name such as "String" is retried as java.lang.String, which is only done when
          // no schema was given.
          try {
            c = classForName ("java.lang."+klass);
            klass = "java.lang."+klass;
          } catch (ClassNotFoundException e) {
            throw exn;
          }
        }
      }
      if(debug && c != null) System.out.println ("Continue with: "+c.getName()+", "
        +( (m_classesOnly && c.isInterface())
        || (!Modifier.isPublic (c.getModifiers ())) )+"\n");
      if(c == null) return;
      if(m_classesOnly && c.isInterface() || !Modifier.isPublic (c.getModifiers ())) return;
      // Classes from these platform and driver packages are never described.
      if (c.getName().startsWith("java.lang.") || c.getName().startsWith("java.sql.") ||
          c.getName().startsWith("oracle.sql.") || c.getName().startsWith("oracle.jdbc.")                               )
          return;
      
      Method[] methods  = m_declaredOnly ? c.getDeclaredMethods () : c.getMethods ();
      boolean foundAny=false;
      for (int i=0; i<methods.length;i++)
      {
        int modif = methods[i].getModifiers ();
        if (debug)
          System.out.println ("methods: " + i + ", "+methods[i].getName ()+","+ Modifier.isPublic (modif) + ", " + m_staticOnly + ", " + Modifier.isStatic(modif)+", "+ m_serializableArgumentsOnly  + ","+isSerializable(methods[i].getReturnType()));
        if (!Modifier.isPublic (modif) || (m_staticOnly && !Modifier.isStatic(modif)))
        {
          methods[i]=null;
          continue;
        }
        
        if (m_serializableArgumentsOnly)
        {
          boolean serializable = isSerializable(methods[i].getReturnType());
          int j=0;
          Class[] args = methods[i].getParameterTypes();
          for (;serializable && j<args.length;j++)
            serializable = isSerializable(args[j]);
          
          if (debug)
            System.out.println ("methods: " + i + ", " + serializable + ", " + args.length + ", " + j);
          if (!serializable)
          {
            methods[i]=null;
            continue;
          }
        }
        foundAny=true;
      }

      if(debug) System.out.println("foundAny: "+foundAny+", "+methods.length+", "+m_serializableArgumentsOnly);
      if(!foundAny) return;
      
      if(c.isInterface())
      {
        sb.append("interface " + klass +"\n");
      }
      else sb.append("class " + klass +"\n");
      
      // Object is left out of the "extends" line.
      if (c.getSuperclass() != null && c.getSuperclass() != Object.class)
      {
        if (m_transitiveClosure)
          checkTransitive (c.getSuperclass ());
        sb.append ("extends "+ printClass(c.getSuperclass()) +"\n");
      }
      Class[] itfs = c.getInterfaces();
      if (itfs.length > 0)
      {
        sb.append("implements ");
        for(int k = 0; k < itfs.length; k++)
        {
          if (m_transitiveClosure)
            checkTransitive (itfs[k]);
          sb.append (printClass(itfs[k]));
          if (k < itfs.length-1)
            sb.append (",");
        }
        sb.append("\n");
      }
      
      for(int mi = 0; mi < methods.length; mi++)
      {
        if(methods[mi] != null)
        {
          if(!Modifier.isStatic(methods[mi].getModifiers()))
              sb.append("*");
          sb.append(methods[mi].getName());
          sb.append("(");
          Class args[] = methods[mi].getParameterTypes();
          for(int j = 0; j < args.length; j++)
          {
            if (m_transitiveClosure)
              checkTransitive (args[j]);
            sb.append(printClass(args[j]));
            if(j < args.length-1)
              sb.append(","); 
          }
          sb.append(")");
          if(methods[mi].getReturnType() != void.class)
          {
            if (m_transitiveClosure)
              checkTransitive (methods[mi].getReturnType ());
            sb.append(printClass(methods[mi].getReturnType()));
          }
          Class throws_[] = methods[mi].getExceptionTypes();
          if(throws_.length > 0)
          {
            sb.append(" throws ");
            for(int j = 0; j < throws_.length; j++)
            {
              if (m_transitiveClosure)
                checkTransitive (throws_[j]);
              sb.append(printClass(throws_[j]));
              if (j < throws_.length-1)
                sb.append(",");
            }
          }
          sb.append("\n");
        }
      }
      Constructor[] cos  = getDeclaredConstructors (klass, debug);
      for (int mi=0; mi<cos.length;mi++)
      {
        if (cos[mi] != null)
        {
          // Constructors print under the simple name, so a.b.Foo(int) appears as Foo(int).
          if (klass.indexOf (".") > -1)
            sb.append(klass.substring (klass.lastIndexOf (".")+1));
          else
            sb.append(klass);
          sb.append("(");
          Class args[] = cos[mi].getParameterTypes();
          for(int j = 0; j < args.length; j++)
          {
            if (m_transitiveClosure)
              checkTransitive (args[j]);
            sb.append(printClass(args[j]));
            if(j < args.length-1)
              sb.append(",");
          }
          sb.append(")");
          Class throws_[] = cos[mi].getExceptionTypes();
          if(throws_.length > 0)
          {
            sb.append(" throws ");
            for(int j = 0; j < throws_.length; j++)
            {
              if (m_transitiveClosure)
                checkTransitive (throws_[j]);
              sb.append(printClass(throws_[j]));
              if (j < throws_.length-1)
                sb.append(",");
            }
          }
          sb.append("\n");
        }
      }
    }
    catch(Throwable t)
    {
      sb.append("begin_error class for name error: "+klass +"\n"+t+"\nend_error\n");
      if (debug)
        t.printStackTrace(System.out);
    }

    if (debug)
      System.out.println("reflect sb="+sb.toString());
  }

  /** Reflects the given classes and packages and returns the result as a temporary CLOB.
   * @param nameOrPackage A comma-separated list of class and package names. Package names ending with ".*".
   * @param flags A set of FLAG_* options.
   */

  public static CLOB reflect2(String nameOrPackage, int flags)
  {
    String ret = reflect(nameOrPackage, flags);
    CLOB retClob = null;
    try
    {
      initDefaultConnection(true);
      System.out.println("defaultConnection: "+defaultConnection);
      System.out.println(" oracle.sql.CLOB.DURATION_SESSION: "+oracle.sql.CLOB.DURATION_SESSION);
      retClob = oracle.sql.CLOB.createTemporary((OracleConnection)defaultConnection, false, oracle.sql.CLOB.DURATION_SESSION);

      Writer writer = retClob.setCharacterStream(1);
      writer.write(ret.toCharArray());
      writer.flush();
      writer.close();
    }
    catch(Exception se)
    {
      System.out.println("Error returning server-side refection result");
      if((flags&FLAG_DEBUG)>0)
        se.printStackTrace();
    }
   return retClob;
  }


    /**
     * Register an instance
     * @param x the object to be registered
     */
    public static long registerInstance (Object x)
    {
        m_seq++;
        Long l = new Long(m_seq);
        m_objs.put(l, x);
        m_tags.put(x, l);
        return m_seq;
    }

    /**
     * Release all instances
     */
    public static void releaseAllInstances ()
    {
        m_objs.clear();
        m_tags.clear();
        m_seq = m_base;
    }

    /**
     * Release the object, ignore if handle is not registered
     * @param handle the internal ID of the registered instance
     */
    public static void releaseInstance (long handle)
    {
        // Out-of-range and already released handles are ignored; removing the reverse entry keeps
        // _setInstance from handing out a released handle.
        if (handle <= m_base || handle > m_seq) return;
        Long l=new Long(handle);
        Object x = m_objs.remove(l);
        if(x != null) m_tags.remove(x);
    }

  /**
   * Writes one object, possibly null, as a complete serialization stream that deserialize can read
   * back.
   */
  static byte[] serialize (Object o) throws IOException
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream ();
    ObjectOutputStream oos = new ObjectOutputStream (bos);
    oos.writeObject (o);
    oos.close();
    return bos.toByteArray ();
  }
  
}
