package oracle.jpub.reflect;

import java.io.Serializable;

/**
 * A remote object: the client serializes it, the server evaluates it and sends back the
 * serialized result.
 */
public interface RObject extends Serializable
{
  public Object evaluate();
}
