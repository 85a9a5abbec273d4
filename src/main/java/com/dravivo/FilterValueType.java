/*
 * Enumerates three filter value kinds: common, range and collection.
 */
package com.dravivo;

public enum FilterValueType {
  COMMON,
  RANGE,
  COLLECTION
}
