/*
 * Double form of the data-set parameter, either a numeric range or one number.
 */
package com.dravivo;

public class DoubleDataSetParameter extends AbstractDataSetParameter<Double>
{
  public DoubleDataSetParameter(Double begin, Double end)
  {
    super(begin, end);
  }

  public DoubleDataSetParameter(Double value) {
    super(value);
  }
}
