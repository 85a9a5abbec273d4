/*
 * Base for report parameters: an attribute definition plus the keys that criteria and mappings are
 * matched against.
 */
package com.dravivo;

import java.util.Set;

public abstract class AbstractParameter
{
  protected Attribute definition;
  protected Set<String> keys;

  public AbstractParameter(Attribute definition, Set<String> keys)
  {
    this.definition = definition;
    this.keys = keys;
  }

  /**
   * True on the first shared key; a null or empty set1 or a null set2 gives false.
   */
  protected static boolean intersects(Set<String> set1, Set<String> set2)
  {
    if ((set1 == null) || (set1.size() <= 0) || (set2 == null))
    {
      return false;
    }
    for (String key : set2)
    {
      if (set1.contains(key))
      {
        return true;
      }
    }
    return false;
  }
}
