/*
 * Exercises Server's three jobs as a database would call them. reflect and reflect2 describe
 * classes as line-based text; invoke calls constructors and methods named by class, method and
 * descriptor signature, with serialized arguments; evaluate runs a serialized RObject. Handles
 * created by invoke live in a shared table that tests read with _getInstance and empty with
 * releaseInstance or releaseAllInstances. The helpers serialize arguments, deserialize replies,
 * run SQL on USER_OBJECTS and a policy table, capture what Server.main prints, and check whole
 * report lines. Most tests pass the reset flag because reflect remembers which classes it has
 * already reported.
 */
package oracle.jpub.reflect;

import static oracle.jpub.reflect.Server.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.sql.*;
import java.util.*;

import org.junit.jupiter.api.Test;

/** Server's jobs as the database server calls them, then the rules they rest on. */
class ServerTest {
  /**
   * Expected report lines: a leading * marks an instance method, followed by its name, parameter
   * types and return type; void methods have no return type, and constructors appear by simple
   * class name with parameter types only.
   */
  static final String P = "oracle.jpub.reflect.ServerTest$", PART = P + "Part", LEAF = P + "Leaf",
    SB = "java.lang.StringBuilder", INT = "java.lang.Integer", MATH = "java.lang.Math", LF = "*leaf()" + LEAF,
    OF = "of(java.util.Vector)" + LEAF, HI = "*hi()java.lang.String", TW = "twice(int)int", USE = "*use(java.lang.Thread)",
    PK = "pick(java.lang.String[],int)java.lang.String";
  /**
   * Reports only members the class declares itself and clears the record of classes already
   * reported, so each call starts afresh.
   */
  static final int DECL = FLAG_DECLARED_ONLY | FLAG_RESET;

  public static class Base { public String hi() { return "hi"; } }
  public interface Api { Leaf leaf(); }
  public static class Leaf { public static Leaf of(Vector v) { return null; } }
  /**
   * Part covers the cases the filters separate: an inherited method, static and instance methods,
   * constructors with and without a Thread parameter, and a method that throws Bad.
   */
  public static class Part extends Base implements Api, Serializable {
    public Part() {}
    public Part(Thread t) {}
    public static int twice(int n) { return 2 * n; }
    public Leaf leaf() { return null; }
    public void use(Thread t) {}
    public static String pick(String[] a, int i) { return a[i]; }
    public static int sum(int[][] a) { return a[0][0] + a[1][1]; }
    public static void boom() { throw new Bad(); }
  }
  static class Hidden { public void x() {} }
  public static class Bad extends RuntimeException { Object o = new Object(); } // not serializable

  static byte[] ser(Object o) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (ObjectOutputStream s = new ObjectOutputStream(b)) { s.writeObject(o); }
    return b.toByteArray();
  }

  static Object de(byte[] b) throws Exception { return new ObjectInputStream(new ByteArrayInputStream(b)).readObject(); }

  /**
   * Sends the varargs as one Object[] and returns the deserialized reply, which is either the
   * result or the exception the server sent back.
   */
  static Object call(Long h, String k, String n, String sig, Object... a) throws Exception {
    return de(Server.invoke(h, k, n, sig, ser(a)));
  }

  static void sql(String s) throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@localhost:standin")) { c.createStatement().execute(s); }
  }

  /**
   * Splits the report into whole lines, so a name only counts when some line equals it exactly,
   * not when it appears inside a longer line.
   */
  static void has(boolean yes, String r, String... ls) {
    for (String s : ls) assertEquals(yes, Arrays.asList(r.split("\n")).contains(s), s);
  }

  /**
   * Swaps System.out for a buffer while Server.main runs and restores it in finally, even if main
   * throws; returns everything printed.
   */
  static String main(String... args) {
    PrintStream o = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    System.setOut(new PrintStream(b, true));
    try { Server.main(args); } finally { System.setOut(o); }
    return b.toString();
  }

  // ---- the jobs

  @Test void reflectsListOfClasses() {
    // The list has spaces around one comma and names Part twice; the last assertion checks that
    // Part's header appears only once.
    String r = reflect(PART + " , " + LEAF + "," + PART, DECL);
    has(true, r, "class " + PART, "extends " + P + "Base", "implements " + P + "Api,java.io.Serializable", TW, LF, USE,
        PK, "ServerTest$Part()", "ServerTest$Part(java.lang.Thread)", "class " + LEAF, OF);
    assertEquals(r.indexOf("class " + PART), r.lastIndexOf("class " + PART));
  }

  @Test void mainPrintsReflection() {
    String r = main(PART); // default: debug, declared only, reset
    // The default flags include debug, so main's reflect call is echoed in an empty error block
    // ahead of the class text, and the inherited hi is left out.
    assertTrue(r.contains("begin_error reflect(\"" + PART + "\",67)\nend_error\nclass " + PART + "\n"), r);
    has(true, r, LF);
    has(false, r, HI);
    // A leading dash passes the flags as a number; adding static-only drops the instance method
    // leaf, and without debug no error block is printed.
    r = main("-" + (FLAG_STATIC_ONLY | DECL), PART);
    has(true, r, "class " + PART, TW);
    has(false, r, LF);
    assertFalse(r.contains("begin_error"));
  }

  @Test void reflectsPackageListedInUserObjects() throws Exception {
    try {
      // A VALID JAVA CLASS row, in slash form, makes Leaf visible to the package wildcard; the
      // finally block deletes the row so other tests see the table as before.
      sql("INSERT INTO USER_OBJECTS VALUES ('oracle/jpub/reflect/ServerTest$Leaf','JAVA CLASS','VALID')");
      has(true, reflect("oracle.jpub.reflect.*", DECL), "class " + LEAF, OF);
    } finally { sql("DELETE FROM USER_OBJECTS WHERE OBJECT_NAME LIKE 'oracle/%'"); }
  }

  @Test void reflectsClassAtSchema() {
    // A schema suffix after @ is accepted, and the class is still found and reported first.
    String r = reflect(LEAF + "@SCOTT", DECL);
    assertTrue(r.startsWith("class " + LEAF), r);
    has(true, r, OF);
  }

  @Test void reflectsMissingClassAsErrorBlock() {
    String r = reflect(P + "Missing", FLAG_RESET);
    // A class that fails to load gives a begin_error block with the name and the
    // ClassNotFoundException text instead of a thrown exception.
    assertTrue(r.startsWith("begin_error class for name error: " + P + "Missing\njava.lang.ClassNotFoundException"), r);
    assertTrue(r.endsWith("end_error\n"), r);
  }

  @Test void reflect2ReturnsTextInClob() throws Exception {
    // reflect2 puts the same text in a CLOB, read back here whole from position 1 for its full
    // length.
    Clob c = (Clob) reflect2(LEAF, DECL).toJdbc();
    assertEquals(reflect(LEAF, DECL), c.getSubString(1, (int) c.length()));
  }

  @Test void invokesConstructorStaticAndInstanceMethods() throws Exception {
    assertEquals(7, de(Server.invoke(MATH, "max", "II", ser(new Object[] {3, 7}))));
    // A constructor is invoked with the simple class name as method name, and returns a Long
    // handle to the new object.
    Long h = (Long) de(Server.invoke(SB, "StringBuilder", "Ljava/lang/String;", ser(new Object[] {"ab"})));
    assertEquals("ab", _getInstance(h).toString());
    call(h, SB, "append", "Ljava/lang/String;", "cd");
    assertEquals("abcd", call(h, SB, "toString", ""));
  }

  @Test void invokeReturnsCalledCodesExceptionAsServerSideException() throws Exception {
    // An exception thrown by the called method comes back as the result value, wrapped in
    // ServerSideException with the original as cause.
    ServerSideException e = (ServerSideException) call(null, INT, "parseInt", "Ljava/lang/String;", "x");
    assertInstanceOf(NumberFormatException.class, e.getCause());
  }

  @Test void invokeRefusesSys() throws Exception {
    // The mere presence of a java$policy$ table makes invoke refuse with a plain Exception; the
    // table is dropped in finally.
    sql("CREATE TABLE java$policy$ (x INT)");
    try {
      Object e = call(null, MATH, "max", "II", 3, 7);
      assertEquals(Exception.class, e.getClass());
      assertEquals("Cannot invoke a method from SYS: ", ((Exception) e).getMessage());
    } finally { sql("DROP TABLE java$policy$"); }
  }

  @Test void evaluatesRemoteObject() throws Exception {
    int a = 2, b = 3;
    assertEquals(5, de(evaluate(ser((RObject) () -> a + b))));
    Object e = de(evaluate(ser((RObject) () -> { throw new IllegalStateException("no"); })));
    assertEquals("java.lang.IllegalStateException: no", e.toString());
  }

  @Test void keepsInstanceHandles() {
    Object x = new Object(), y = new Object();
    // Both calls hand out handles; the same object gets the same handle again, and a different
    // object gets a different one.
    long h = _setInstance(x), k = registerInstance(y);
    assertEquals(h, _setInstance(x));
    assertNotEquals(h, k);
    assertSame(x, _getInstance(h));
    // Releasing one handle leaves the others, and a released handle reads back as null.
    releaseInstance(h);
    assertNull(_getInstance(h));
    assertSame(y, _getInstance(k));
    releaseAllInstances();
    assertNull(_getInstance(k));
  }

  // ---- the rules and error paths

  @Test void flagsChooseWhatIsReported() {
    // Without declared-only, the inherited hi is reported for Part.
    has(true, reflect(PART, FLAG_RESET), HI);
    has(false, reflect(PART, DECL), HI);
    String r = reflect(PART, DECL | FLAG_STATIC_ONLY);
    has(true, r, TW);
    has(false, r, LF, USE);
    // A class left with no members to report is omitted entirely, header included.
    assertEquals("", reflect(P + "Base", DECL | FLAG_STATIC_ONLY)); // no method: no class
    assertEquals("interface " + P + "Api\n" + LF + "\n", reflect(P + "Api", DECL));
    // Classes-only drops interfaces, so Api yields nothing.
    assertEquals("", reflect(P + "Api", DECL | FLAG_CLASSES_ONLY));
    // Serializable-arguments-only drops the members that take a Thread, while members with int,
    // String[] or no parameters stay.
    r = reflect(PART, DECL | FLAG_SERIALIZABLE_ARGUMENTS_ONLY);
    has(true, r, TW, PK, "ServerTest$Part()");
    has(false, r, LF, USE, "ServerTest$Part(java.lang.Thread)");
  }

  @Test void transitiveClosureAddsReferencedClasses() {
    has(false, reflect(PART, DECL), "class " + LEAF);
    // Transitive closure also reports supertypes and classes named in signatures, such as Leaf,
    // but not system classes like Vector and Thread; so Vector alone under closure yields nothing.
    String r = reflect(PART, DECL | FLAG_TRANSITIVE_CLOSURE);
    has(true, r, "class " + PART, "class " + P + "Base", HI, "interface " + P + "Api", "class " + LEAF, OF);
    has(false, r, "class java.util.Vector", "class java.lang.Thread");
    has(true, reflect("java.util.Vector", DECL), "class java.util.Vector");
    assertEquals("", reflect("java.util.Vector", DECL | FLAG_TRANSITIVE_CLOSURE));
  }

  @Test void resetAndDebugFlags() {
    String leaf = "class " + LEAF + "\n" + OF + "\nServerTest$Leaf()\n";
    assertEquals(leaf, reflect(LEAF, DECL));
    // Without reset, a class already reported yields nothing, or with debug just the call's error
    // block; adding reset again gives the full text.
    assertEquals("", reflect(LEAF, FLAG_DECLARED_ONLY)); // already reported
    assertEquals("begin_error reflect(\"" + LEAF + "\",66)\nend_error\n", reflect(LEAF, FLAG_DECLARED_ONLY | FLAG_DEBUG));
    assertEquals(leaf, reflect(LEAF, DECL));
  }

  @Test void reflectSkipsSystemAndHiddenClasses() {
    // System classes, driver classes, a short name that resolves to a java.lang class, and a
    // non-public class are all reported as empty text.
    for (String n : new String[] {"java.lang.String", "java.sql.Date", "oracle.sql.CLOB", "oracle.jdbc.OracleDriver",
                                  "Integer" /* found as java.lang.Integer */, P + "Hidden"})
      assertEquals("", reflect(n, FLAG_RESET), n);
    // With a schema suffix the short name is not resolved, and loading fails with an error block.
    assertTrue(reflect("Integer@SCOTT", FLAG_RESET).startsWith("begin_error class for name error: Integer@SCOTT\n"));
  }

  @Test void packageTakesValidClassesOfThatPackageOnly() throws Exception {
    try {
      // The rows are an INVALID class, a class in a subpackage, and a class in another listed
      // package; only the last is reported, so a wildcard takes VALID classes of exactly that
      // package.
      sql("INSERT INTO USER_OBJECTS VALUES ('oracle/jpub/reflect/ServerTest$Leaf','JAVA CLASS','INVALID'),"
          + "('oracle/jpub/reflect/sub/Gone','JAVA CLASS','VALID'),('example/Example$Sum','JAVA CLASS','VALID')");
      assertEquals("class example.Example$Sum\nimplements oracle.jpub.reflect.RObject\n*evaluate()java.lang.Object\n"
                   + "Example$Sum(int,int)\n", reflect("oracle.jpub.reflect.*, example.*", DECL));
      assertEquals("", reflect("example.*", FLAG_DECLARED_ONLY)); // already reported
    } finally { sql("DELETE FROM USER_OBJECTS WHERE OBJECT_NAME LIKE 'oracle/%' OR OBJECT_NAME LIKE 'example/%'"); }
  }

  @Test void signaturesParseArraysAndClasses() throws Exception {
    assertEquals("5", call(null, "java.lang.String", "valueOf", "I", 5));
    assertEquals("c", call(null, "java.lang.String", "valueOf", "C", 'c'));
    assertEquals("bc", call(null, "java.lang.String", "valueOf", "[CII", new char[] {'a', 'b', 'c'}, 1, 2));
    assertEquals("[1, 2]", call(null, "java.util.Arrays", "toString", "[I", new int[] {1, 2}));
    // The int[][] is cast to Object so varargs passes it as one argument rather than spreading its
    // rows.
    assertEquals(5, call(null, PART, "sum", "[[I", (Object) new int[][] {{1, 2}, {3, 4}}));
    assertEquals(42, call(null, INT, "valueOf", "Ljava/lang/String;", "42"));
    assertEquals(42, call(null, INT, "valueOf", "Ljava/lang/String", "42")); // no ';' at the end
    assertEquals("b", call(null, PART, "pick", "[Ljava/lang/String;I", new String[] {"a", "b"}, 1));
  }

  @Test void invokeErrorPaths() throws Exception {
    // Failures before the call come back as the exception itself: an unknown class, and a wrong
    // argument count giving IllegalArgumentException.
    assertInstanceOf(ClassNotFoundException.class, call(null, "no.Such", "m", ""));
    assertInstanceOf(IllegalArgumentException.class, call(null, MATH, "max", "II", 3)); // not wrapped
    Long h = (Long) call(null, SB, SB, ""); // constructor by full name
    releaseInstance(h);
    // After release the handle maps to null, so calling through it yields NullPointerException.
    assertInstanceOf(NullPointerException.class, call(h, SB, "toString", ""));
    // When the exception to return cannot be serialized, a plain Exception whose message names it
    // comes back instead.
    String m = ((Exception) call(null, PART, "boom", "")).getMessage();
    assertTrue(m.startsWith("Unable to serialize exception: oracle.jpub.reflect.ServerSideException"), m);
  }

  @Test void evaluateErrorPaths() throws Exception {
    // A payload that is no RObject gives ClassCastException, and a result that cannot be
    // serialized gives NotSerializableException.
    assertInstanceOf(ClassCastException.class, de(evaluate(ser("x"))));
    assertInstanceOf(NotSerializableException.class, de(evaluate(ser((RObject) () -> new Object()))));
    String m = ((Exception) de(evaluate(ser((RObject) () -> { throw new Bad(); })))).getMessage();
    assertTrue(m.startsWith("Unable to serialize exception: " + P + "Bad"), m);
  }

  @Test void handleRules() {
    releaseAllInstances();
    // Registering null gives a handle that reads back null.
    assertNull(_getInstance(_setInstance(null)));
    long h = registerInstance("x");
    releaseAllInstances();
    assertEquals(h, registerInstance("y")); // numbering starts again
  }
}
