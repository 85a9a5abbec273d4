/*
 * Holds the name of the log node used for reporting.
 */
package com.dravivo;

public class ReportingConstants
{
  public static final String LOG_NODE_NAME = "Reporting";
}
