/*
 * Singleton of helpers for the web UI. It parses client sort specifications into ordered maps and
 * rejects or skips calculated attributes. It also collects grid aggregate pairs, builds page paths
 * and image URLs, and converts org.json values into Java maps and lists. Several methods hand
 * function objects from this package to Scala collection operations, and those results keep the
 * order of their input.
 */
package com.dravivo;

import com.dravivo.core.component.ICore;
import com.dravivo.core.conf.Configuration;
import com.dravivo.model.images.ModelImage;
import com.dravivo.modelstorage.ComponentModelStore;
import com.dravivo.systemwideinterfaces.connectionbus.requests.AggregateFunction;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.util.paths.AttributePath;
import com.dravivo.webui.WebUIException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import scala.Predef$;
import scala.Tuple2;
import scala.collection.JavaConverters$;
import scala.collection.TraversableLike;
import scala.collection.immutable.List;
import scala.collection.mutable.Buffer;
import scala.collection.mutable.Buffer$;
import scala.collection.mutable.ListBuffer;
import scala.runtime.RichInt$;

public final class JsonHelper {
  public static JsonHelper MODULE$;

  /**
   * With '[' present and ']' at the end, the first two characters are dropped and the text before
   * the first '[' is kept, e.g. "./Name[1]" gives "Name". Otherwise it returns the text after the
   * last '/', e.g. "A/B/Name" gives "Name", and an empty string when there is no '/'.
   */
  public String extractName(final String path) {
    if (path.contains("[") && path.endsWith("]")) {
      return StringUtils.substringBefore(path.substring(2), "[");
    }
    return StringUtils.substringAfterLast(path, "/");
  }

  /**
   * Runs with the check on, so a calculated attribute throws instead of being skipped.
   */
  public Map<String,String> parseSortings(final ICore core, final String componentId, final JSONArray json) {
    return parseSortingsChecked(core, componentId, json, true);
  }

  /**
   * Each element of json must be an [attribute, direction] array. A repeated attribute keeps its
   * first position but takes the last direction. With sortableCheck false, calculated attributes
   * are left out, and a null json gives an empty map.
   */
  public Map<String,String> parseSortingsChecked(final ICore core, final String componentId, final JSONArray json, final boolean sortableCheck) {
    if (json == null) {
      return new LinkedHashMap<String,String>();
    } else {
      final scala.collection.mutable.LinkedHashMap<String, String> result = new scala.collection.mutable.LinkedHashMap<>();
      // SortPairFunction runs once per index in 0 until length and writes into result.
      RichInt$.MODULE$.until$extension0(Predef$.MODULE$.intWrapper(0), json.length()).foreach(new SortPairFunction(core, componentId, json, sortableCheck, result));
      // The caller gets a Java view over the Scala map, not a copy.
      return JavaConverters$.MODULE$.mutableMapAsJavaMapConverter(result).asJava();
    }
  }

  /**
   * Builds a qualified name from the component id and the sort attribute and asks the model
   * whether that attribute is virtual. For component "C", "x/y/z" becomes "C/x/y/y.z", and "z"
   * becomes "C/C.z".
   */
  public boolean isSortable(final ICore core, final String componentId, final String attributeName, final boolean sortableCheck) {
    final String contextName;
    if (attributeName.contains("/")) {
      final String entityName = StringUtils.substringBeforeLast(attributeName, "/");
      final String associationName = StringUtils.substringAfterLast(entityName, "/");
      final String memberName = StringUtils.substringAfterLast(attributeName, "/");
      contextName = new StringBuilder().append(componentId).append("/").append(entityName).append("/").append(associationName).append(".").append(memberName).toString();
    } else {
      contextName = new StringBuilder().append(componentId).append("/").append(componentId).append(".").append(attributeName).toString();
    }
    final AttributePath path = new AttributePath(contextName);
    // Stored attributes return true. Calculated ones throw WebUIException when sortableCheck is
    // set and return false otherwise.
    final boolean calculated = path.getMetaPrimitive(core).isVirtual();
    if (calculated) {
      if (sortableCheck) {
        throw new WebUIException(new StringBuilder().append("Sorting on calculated attribute '").append(path.toString()).append("' is not allowed.").toString());
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  /**
   * schemaId must be a UUID string, or UUID.fromString throws IllegalArgumentException. Items of
   * type NONE are dropped. The rest become (client path, function) pairs in their original order.
   */
  public List<Tuple2<String,AggregateFunction>> getAggregates(final RuntimeHost host, final String schemaId) {
    // The indexed element is cast to GridBase, so an id that points at another element type fails
    // with ClassCastException.
    final GridBase spec = (GridBase) host.getIndexedElement(UUID.fromString(schemaId)).getElement();
    // filterNot has to run before the mapping, because AggregateMapper would throw on a NONE
    // column.
    return ((Buffer) ((TraversableLike) ((TraversableLike) JavaConverters$.MODULE$.asScalaBufferConverter(spec.getColumns()).asScala())
                                                                                               .filterNot(new NoneAggregateFilter()))
                                                                                               .map(new AggregateMapper(), Buffer$.MODULE$.canBuildFrom()))
                                                                                               .toList();
  }

  /**
   * Each of the five supported types maps to its AggregateFunction; NONE, null or any other value
   * throws WebUIException.
   */
  public AggregateFunction toAggregateFunction(final AggregateType type) {
    final AggregateFunction function;
    if (AggregateType.AVERAGE.equals(type)) {
      function = AggregateFunction.AVG;
    } else if (AggregateType.COUNT.equals(type)) {
      function = AggregateFunction.COUNT;
    } else if (AggregateType.MAXIMUM.equals(type)) {
      function = AggregateFunction.MAX;
    } else if (AggregateType.MINIMUM.equals(type)) {
      function = AggregateFunction.MIN;
    } else if (AggregateType.SUM.equals(type)) {
      function = AggregateFunction.SUM;
    } else {
      throw new WebUIException(new StringBuilder().append("Unsupported aggregate function '").append(type).append("'").toString());
    }
    return function;
  }

  /**
   * MapPutFunction puts each pair into a new insertion-ordered map. With a duplicate key the later
   * value wins, while the key keeps its first position.
   */
  public <T> LinkedHashMap<String,T> toMap(final List<Tuple2<String, T>> elements) {
    final LinkedHashMap<String, T> result = new LinkedHashMap<>();
    elements.foreach(new MapPutFunction<String, T>(result));
    return result;
  }

  /**
   * The name needs exactly one dot: "Module.Page" becomes "Module", the file separator, then
   * "Page" with the ".mxf" suffix. Names with no dot or several dots throw WebUIException.
   */
  public String pagePath(final Configuration configuration, final String qualifiedName) {
    String[] parts = qualifiedName.split("\\.");
    if (parts.length != 2) {
      throw new WebUIException(new StringBuilder().append("Found invalid page name '").append(qualifiedName).append("'").toString());
    }
    return new StringBuilder().append(parts[0]).append(configuration.getFileSeparator()).append(parts[1]).append(".mxf").toString();
  }

  /**
   * Looks the image up by id in the model store. The URL is the configured image URL, the
   * separator, the module name, '$', the image name, '.' and the format. An unknown id throws
   * WebUIException instead of returning null.
   */
  public String imageUrl(final Configuration configuration, final ComponentModelStore model, final String imageId) {
    final ModelImage image = model.getImages().get(imageId);
    if (image != null) {
      final String moduleName = image.getModule().getName();
      return new StringBuilder().append(configuration.getImageUrl()).append(configuration.getFileSeparator()).append(moduleName).append("$").append(image.getName()).append(".").append(image.getFormat()).toString();
    } else {
      throw new WebUIException(new StringBuilder().append("No image found for '").append(imageId).append("'").toString());
    }
  }

  /**
   * Parses with the calculated-attribute check on, then adds one sort expression per entry to the
   * schema in the parsed order.
   */
  public void addSortExpressions(final ICore core, final IRetrievalSchema schema, final String componentId, final JSONArray sortings) {
    Map<String, String> elements = parseSortings(core, componentId, sortings);
    JavaConverters$.MODULE$.asScalaSetConverter(elements.entrySet()).asScala().foreach(new SortExpressionMapper(schema));
  }

  /** The strings of a JSON array; an empty list for null. */
  public java.util.List<String> toStringList(final JSONArray array) {
    final java.util.List<String> result = new java.util.ArrayList<String>();
    if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        result.add(array.getString(i));
      }
    }
    return result;
  }

  /**
   * Converts a JSONObject recursively into a Java map view over a Scala LinkedHashMap. Nested
   * objects become maps, nested arrays become lists, JSONObject.NULL becomes null, and other
   * values are kept. Keys follow the order of json.keys(), and a null object gives an empty map.
   */
  public Map<String, Object> jsonObjectToMap(JSONObject json) {
    final scala.collection.mutable.Map<String, Object> result = new scala.collection.mutable.LinkedHashMap<>();
    if (json != null) {
      Iterator<String> keys = json.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        Object value = json.get(key);
        if (value instanceof JSONObject) {
          result.put(key, jsonObjectToMap((JSONObject) value));
        } else if (value instanceof JSONArray) {
          result.put(key, jsonArrayToList((JSONArray) value));
        } else if (value.equals(JSONObject.NULL)) {
          result.put(key, null);
        } else {
          result.put(key, value);
        }
      }
    }
    return JavaConverters$.MODULE$.mutableMapAsJavaMapConverter(result).asJava();
  }

  /**
   * Converts a JSONArray recursively into a list, keeping element order, with JsonArrayAppender
   * filling the buffer; a null array gives an empty list.
   */
  public java.util.List<Object> jsonArrayToList(JSONArray array) {
    final ListBuffer<Object> result = new ListBuffer<>();
    if (array != null) {
      RichInt$.MODULE$.until$extension0(Predef$.MODULE$.intWrapper(0), array.length()).foreach$mVc$sp(new JsonArrayAppender(array, result));
    }
    // toList takes a snapshot of the buffer, and asJava wraps that snapshot as a Java list.
    return JavaConverters$.MODULE$.seqAsJavaListConverter(result.toList()).asJava();
  }

  private JsonHelper() {
    // Publishes the singleton; the static initializer creates it once at class load.
    MODULE$ = this;
  }

  static {
    new JsonHelper();
  }
}
