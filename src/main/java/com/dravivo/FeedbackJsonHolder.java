/*
 * Keeps one FeedbackJsonFormat, built when the class initializes, as a singleton reached through
 * MODULE$.getWriter().
 */
package com.dravivo;

public final class FeedbackJsonHolder {
    public static FeedbackJsonHolder MODULE$;
    private final FeedbackJsonFormat writer;

    private FeedbackJsonFormat writer() {
        return this.writer;
    }

    public FeedbackJsonFormat getWriter() {
        return this.writer();
    }

    private FeedbackJsonHolder() {
        MODULE$ = this;
        this.writer = new FeedbackJsonFormat();
    }

    static {
        new FeedbackJsonHolder();
    }
}
