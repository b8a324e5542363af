package com.jalvino.anibytes.Utils;

public class Constants {

    /**
     * Time-line group names, oldest at index 0 and newest ("Today") at index 9.
     */
    public static final String[] TIME_LINE = {
            "Last 20 Years", "Last 10 Years", "Last 5 Years", "Last 2 Years", "Last Year",
            "Last 6 Months", "Last Month", "Last Week", "Yesterday", "Today"};
}
