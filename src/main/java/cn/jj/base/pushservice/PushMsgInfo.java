package cn.jj.base.pushservice;

/**
 * The pending push message: its caption, its content and the time it is due.
 */
public class PushMsgInfo {

    private static String sCapStr = "";
    private static String sContStr = "";
    private static long sTime = 0;

    static void set(String capStr, String contStr, long time) {
        sCapStr = capStr;
        sContStr = contStr;
        sTime = time;
    }

    public static String getCapStr() {
        return sCapStr;
    }

    public static String getContStr() {
        return sContStr;
    }

    public static long getTime() {
        return sTime;
    }
}
