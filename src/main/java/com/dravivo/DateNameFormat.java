/*
 * Date display choice for report columns: default, month name or weekday name.
 */
package com.dravivo;

public enum DateNameFormat {
        DEFAULT, MONTH_NAME, WEEKDAY_NAME;
    }
