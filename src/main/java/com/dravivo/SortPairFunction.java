/*
 * The per-index step of JsonHelper.parseSortingsChecked. It reads the [attribute, direction] pair
 * at one position of the sortings array and stores it in the shared ordered result map when
 * isSortable accepts the attribute. A calculated attribute either throws from isSortable or is
 * skipped, depending on sortableCheck.
 */
package com.dravivo;

import com.dravivo.core.component.ICore;

import org.json.JSONArray;

import scala.Serializable;
import scala.collection.mutable.LinkedHashMap;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;
import scala.runtime.BoxesRunTime;

public final class SortPairFunction extends AbstractFunction1<Object, Object> implements Serializable {
  public static final long serialVersionUID = 0L;
  private final ICore core;
  private final String componentId;
  private final JSONArray json;
  private final boolean sortableCheck;
  private final LinkedHashMap<String,String> result;

  public final Object putSortEntry(final int index) {
    // getJSONArray throws JSONException when the element is not an array, and getString(1) throws
    // when the pair has fewer than two entries.
    final JSONArray entry = this.json.getJSONArray(index);
    if (JsonHelper.MODULE$.isSortable(this.core, this.componentId, entry.getString(0), this.sortableCheck)) {
      return this.result.put(entry.getString(0), entry.getString(1));
    } else {
      // A skipped entry returns Unit; foreach ignores whatever apply returns.
      return BoxedUnit.UNIT;
    }
  }

  @Override
  public final Object apply(final Object index) {
    return (putSortEntry(BoxesRunTime.unboxToInt(index)));
  }

  public SortPairFunction(final ICore core, final String componentId, final JSONArray json, final boolean sortableCheck, final LinkedHashMap<String, String> result) {
    this.core = core;
    this.componentId = componentId;
    this.json = json;
    this.sortableCheck = sortableCheck;
    this.result = result;
  }
}
