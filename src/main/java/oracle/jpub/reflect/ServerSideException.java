package oracle.jpub.reflect;

/**
 * Carries the exception of a method called in the server back to the client, serialized.
 */
public class ServerSideException extends Exception
{
  public ServerSideException(Throwable t)
  {
    super(String.valueOf(t), t);
  }
}
