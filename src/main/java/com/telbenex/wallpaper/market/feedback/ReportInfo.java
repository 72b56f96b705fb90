package com.telbenex.wallpaper.market.feedback;

/**
 * Device and app facts sent with a feedback report. FeedbackManager fills it, FeedbackLayout reads
 * it into the report fields.
 */
public class ReportInfo {
    public String appId;
    public String channel;
    public String model;
    public String sysVersion;
    public String uuid;
    public String version;
    public String sysLang;
    public String mcc;
    public String androidId;
    public String vga;
    /** Appended to the description when not empty. */
    public String extraInfo;
}
