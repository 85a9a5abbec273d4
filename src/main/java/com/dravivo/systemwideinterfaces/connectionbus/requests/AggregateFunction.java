package com.dravivo.systemwideinterfaces.connectionbus.requests;

/** An aggregate a retrieval can compute over a column. */
public enum AggregateFunction {
  AVG, COUNT, MAX, MIN, SUM
}
