/*
 * Pairs a member name with one of two directions, ASC or DESC.
 */
package com.dravivo.systemwideinterfaces.connectionbus.requests;

/** Sorting on one member. */
public interface ISortExpression {
  enum SortDirection {
    ASC, DESC
  }

  String getMemberName();

  SortDirection getDirection();
}
