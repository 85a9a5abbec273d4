/*
 * A Scala int function used by JsonHelper.jsonArrayToList. For each index it appends the element
 * at that index of the array to the shared ListBuffer, converting nested objects and arrays
 * recursively.
 */
package com.dravivo;

import org.json.JSONArray;
import org.json.JSONObject;

import scala.Predef$;
import scala.Serializable;
import scala.collection.mutable.ListBuffer;
import scala.runtime.AbstractFunction1$mcVI$sp;
import scala.runtime.BoxedUnit;
import scala.runtime.BoxesRunTime;

public final class JsonArrayAppender extends AbstractFunction1$mcVI$sp implements Serializable {
  public static final long serialVersionUID = 0L;
  private final JSONArray array;
  private final ListBuffer<Object> buffer;

  public final void apply(final int index) {
    this.apply$mcVI$sp(index);
  }

  /**
   * buffer.append takes varargs, hence the one-element wrapped array. JSONObject.NULL is neither a
   * JSONObject nor a JSONArray, so it is appended as it is, unlike in jsonObjectToMap, where it
   * becomes null.
   */
  public void apply$mcVI$sp(final int index) {
    final Object element = this.array.get(index);
    if (element instanceof JSONObject) {
      final JSONObject json = (JSONObject)element;
      this.buffer.append(Predef$.MODULE$.wrapRefArray(new Object[] { JsonHelper.MODULE$.jsonObjectToMap(json) }));
    } else if (element instanceof JSONArray) {
      final JSONArray nested = (JSONArray)element;
      this.buffer.append(Predef$.MODULE$.wrapRefArray(new Object[] { JsonHelper.MODULE$.jsonArrayToList(nested) }));
    } else {
      this.buffer.append(Predef$.MODULE$.wrapRefArray(new Object[] { element }));
    }
  }

  /**
   * The generic entry point unboxes the Integer, delegates to the int path and returns Unit.
   */
  @Override
  public final BoxedUnit apply(final Object index) {
    apply(BoxesRunTime.unboxToInt(index));
    return BoxedUnit.UNIT;
  }

  public JsonArrayAppender(final JSONArray array, final ListBuffer<Object> buffer) {
    this.array = array;
    this.buffer = buffer;
  }
}
