/*
 * Plain response header with static factories that build preset success or failed instances; stime
 * and upack are left at their defaults.
 */
package com.telbenex.wallpaper.data.api.wallpaper.entity;

public class ResponseHeader {

    public int ret;
    public String msg;
    public long stime;
    public String upack;

    public static ResponseHeader success() {
        ResponseHeader success = new ResponseHeader();
        // Success is marked by ret 200 and failure by ret 300.
        success.ret = 200;
        success.msg = "success";

        return success;
    }

    public static ResponseHeader failed() {
        ResponseHeader failed = new ResponseHeader();
        failed.ret = 300;
        failed.msg = "failed";

        return failed;
    }
}
