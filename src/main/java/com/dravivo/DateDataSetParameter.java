/*
 * Date form of the data-set parameter, either a date range or one date.
 */
package com.dravivo;

import java.util.Date;

public class DateDataSetParameter extends AbstractDataSetParameter<Date>
{
  public DateDataSetParameter(Date begin, Date end)
  {
    super(begin, end);
  }

  public DateDataSetParameter(Date value) {
    super(value);
  }
}
