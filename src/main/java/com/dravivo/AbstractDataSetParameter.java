/*
 * Holds a report data-set parameter in one of two forms: a begin/end range where each bound has
 * its own apply flag, or a single value. Callers check hasSingleValue, then read either
 * getSingleValue or the bounds together with mustApplyBegin and mustApplyEnd.
 */
package com.dravivo;

import com.dravivo.webui.reporting.IDataSetParameter;

public abstract class AbstractDataSetParameter<T>
  implements IDataSetParameter<T>
{
  private T begin;
  private T end;
  private boolean applyBegin;
  private boolean applyEnd;
  private T singleValue;
  private boolean singleValueSet;

  /**
   * A bound is applied only when it is non-null, so passing null for end leaves the upper end
   * open.
   */
  public AbstractDataSetParameter(T begin, T end)
  {
    this.begin = begin;
    this.end = end;
    if (begin != null)
    {
      this.applyBegin = true;
    }
    if (end != null)
    {
      this.applyEnd = true;
    }
  }

  public AbstractDataSetParameter(T value)
  {
    this.singleValue = value;
    this.singleValueSet = true;
  }

  @Override
  public T getBegin()
  {
    return this.begin;
  }

  /**
   * Leaves applyBegin unchanged; call setApplyBegin as well when a bound is added or cleared.
   */
  public void setBegin(T begin)
  {
    this.begin = begin;
  }

  @Override
  public T getEnd()
  {
    return this.end;
  }

  public void setEnd(T end)
  {
    this.end = end;
  }

  @Override
  public boolean mustApplyBegin()
  {
    return this.applyBegin;
  }

  public void setApplyBegin(boolean applyBegin)
  {
    this.applyBegin = applyBegin;
  }

  @Override
  public boolean mustApplyEnd()
  {
    return this.applyEnd;
  }

  public void setApplyEnd(boolean applyEnd)
  {
    this.applyEnd = applyEnd;
  }

  @Override
  public T getSingleValue()
  {
    return this.singleValue;
  }

  @Override
  public boolean hasSingleValue()
  {
    return this.singleValueSet;
  }
}
