/*
 * Turns the relative date criteria of a DateTime report attribute into concrete date ranges.
 * collectDateRanges keeps each criterion that matches the parameter keys, and computeDateRange
 * turns it into a two-element [begin, end] array in which null means unbounded. Relative periods
 * start from a midnight calendar in the session's locale and time zone, and each range ends where
 * the next period begins. getDateRangeLists returns the same ranges as lists.
 */
package com.dravivo;

import com.dravivo.logging.ILogManager;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.util.timezone.TimeZoneUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class DateTimeParameter extends com.dravivo.AbstractParameter
{
  private final IContext context;
  private final ILogManager logManager;

  public DateTimeParameter(IContext context, Attribute definition, Set<String> keys, ILogManager logManager)
  {
    super(definition, keys);
    this.context = context;
    this.logManager = logManager;
  }

  public List<Date[]> collectDateRanges()
  {
    ILogNode reportingLog = this.logManager.getLogNode(ReportingConstants.LOG_NODE_NAME);

    List dateRanges = new ArrayList();
    // Any matching criterion that is not a RelativeDateCriterion aborts the whole collection with
    // an exception; non-matching criteria are skipped whatever their type.
    for (Criterion criterion : definition.getCriteria())
    {
      if (criterion.matches(this.keys))
      {
        if ((criterion instanceof RelativeDateCriterion))
        {
          RelativeDateCriterion dateCriterion = (RelativeDateCriterion)criterion;
          dateRanges.add(computeDateRange(reportingLog, dateCriterion));
        }
        else
        {
          throw new DravivoRuntimeException("Invalid constraint for parameter type DateTime: " + criterion);
        }
      }
    }
    return dateRanges;
  }

  public List<List<Date>> getDateRangeLists()
  {
    List<Date[]> dateRanges = collectDateRanges();

    List dateRangeLists = new ArrayList(dateRanges.size());
    for (Date[] range : dateRanges)
    {
      // Null bounds are copied as they are, so open ends stay null in the lists.
      List rangeList = new ArrayList(range.length);
      for (Date date : range)
        rangeList.add(date);
      dateRangeLists.add(rangeList);
    }
    return dateRangeLists;
  }

  private Date[] computeDateRange(ILogNode reportingLog, RelativeDateCriterion dateCriterion)
  {
    Date[] dateRange = new Date[2];
    // ALWAYS, PAST and FUTURE are open-ended and use the current instant, not midnight; they skip
    // the granularity step and the debug logging.
    switch (dateCriterion.getOffset()) {
    case ALWAYS:
      dateRange[0] = null;
      dateRange[1] = null;
      break;
    case PAST:
      dateRange[0] = null;
      dateRange[1] = new Date();
      break;
    case FUTURE:
      dateRange[0] = new Date();
      dateRange[1] = null;
      break;
    default:
      int offset = 0;
      // THIS, NEXT and LAST give offsets 0, 1 and -1; any other offset value that reaches here
      // keeps 0, the current period.
      switch (dateCriterion.getOffset()) {
      case THIS:
        break;
      case NEXT:
        offset = 1;
        break;
      case LAST:
        offset = -1;
      }

      switch (dateCriterion.getGranularity()) {
      case MONTH:
        dateRange = monthRange(offset);
        break;
      case WEEK:
        dateRange = weekRange(offset);
        break;
      case DAY:
        dateRange = dayRange(offset);
        break;
      case QUARTER:
        dateRange = quarterRange(offset);
        break;
      case YEAR:
        dateRange = yearRange(offset);
        break;
      case PERIOD:
        dateRange = fourWeekRange(offset);
        break;
      default:
        dateRange = new Date[] { null, null };
      }

      if (reportingLog.isDebugEnabled()) {
        reportingLog.debug("Report date time constraint: ");
        reportingLog.debug(dateRange[0]);
        reportingLog.debug(dateRange[1]);
      }
    }
    return dateRange;
  }

  private Calendar createMidnightCalendar()
  {
    Calendar calendar = 
      Calendar.getInstance(
      this.context.getSession().getComponent().core().getLocale(this.context));
    TimeZoneUtil.setLocalizedTimeZone(calendar, this.context);
    // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so the calendar lands on
    // today's local midnight.
    calendar.set(11, 0);
    calendar.set(12, 0);
    calendar.set(13, 0);
    calendar.set(14, 0);
    return calendar;
  }

  private Date[] dayRange(int offset)
  {
    Calendar calendar = createMidnightCalendar();
    // Field 6 is DAY_OF_YEAR; with offset -1 the range runs from yesterday's midnight to today's
    // midnight.
    calendar.add(6, offset);
    Date begin = calendar.getTime();
    calendar.add(6, 1);
    Date end = calendar.getTime();
    return new Date[] { begin, end };
  }

  private Date[] weekRange(int offset)
  {
    Calendar calendar = createMidnightCalendar();
    // Field 7 is DAY_OF_WEEK; moving to the locale's first weekday gives the start of the current
    // week, which field 3, WEEK_OF_YEAR, then shifts by whole weeks.
    calendar.set(7, calendar.getFirstDayOfWeek());
    calendar.add(3, offset);
    Date begin = calendar.getTime();
    calendar.add(3, 1);
    Date end = calendar.getTime();
    return new Date[] { begin, end };
  }

  // A period is a block of four weeks, counted from week 1 of the year.
  private Date[] fourWeekRange(int offset)
  {
    Calendar calendar = createMidnightCalendar();
    calendar.set(7, calendar.getFirstDayOfWeek());
    int thisWeek = calendar.get(3);
    // Rounds down to the first week of the current four-week block: week 10 gives (9 / 4) * 4 + 1
    // = 9, so the period covers weeks 9 to 12, and offset -1 moves its start to week 5.
    int startOfPeriod = (thisWeek - 1) / 4 * 4 + 1;
    calendar.set(3, startOfPeriod);
    calendar.add(3, 4 * offset);
    Date begin = calendar.getTime();
    calendar.add(3, 4);
    Date end = calendar.getTime();
    return new Date[] { begin, end };
  }

  private Date[] monthRange(int offset)
  {
    Calendar calendar = createMidnightCalendar();
    // Field 5 is DAY_OF_MONTH and field 2 is MONTH, so this is the first of the month, shifted by
    // offset months.
    calendar.set(5, 1);
    calendar.add(2, offset);
    Date begin = calendar.getTime();
    calendar.add(2, 1);
    Date end = calendar.getTime();
    return new Date[] { begin, end };
  }

  private Date[] quarterRange(int offset)
  {
    Calendar calendar = createMidnightCalendar();
    calendar.set(5, 1);
    // MONTH is zero-based, so August (7) gives 7 / 3 * 3 = 6, July, the first month of its
    // quarter.
    int thisQuarter = calendar.get(2) / 3 * 3;
    calendar.set(2, thisQuarter);
    calendar.add(2, 3 * offset);
    Date begin = calendar.getTime();
    calendar.add(2, 3);
    Date end = calendar.getTime();
    return new Date[] { begin, end };
  }

  private Date[] yearRange(int offset)
  {
    Calendar calendar = createMidnightCalendar();
    // Field 6 set to 1 is January 1; field 1, YEAR, then shifts by whole years.
    calendar.set(6, 1);
    calendar.add(1, offset);
    Date begin = calendar.getTime();
    calendar.add(1, 1);
    Date end = calendar.getTime();
    return new Date[] { begin, end };
  }
}
