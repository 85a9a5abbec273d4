/*
 * A Scala function that puts one pair into a shared LinkedHashMap and returns the value that key
 * held before, or null. JsonHelper.toMap applies it to each element of a list.
 */
package com.dravivo;

import java.util.LinkedHashMap;

import scala.Serializable;
import scala.Tuple2;
import scala.runtime.AbstractFunction1;

public final class MapPutFunction<K, V> extends AbstractFunction1<Tuple2<K, V>, V> implements Serializable {
  public static final long serialVersionUID = 0L;
  private final LinkedHashMap<K, V> map;

  public final V putEntry(final Tuple2<K, V> entry) {
    return this.map.put(entry._1(), entry._2());
  }

  @Override
  public final V apply(final Tuple2<K, V> entry) {
    return (putEntry(entry));
  }

  public MapPutFunction(final LinkedHashMap<K, V> map) {
    this.map = map;
  }
}
