package com.zaltator.pupil.utils;

/**
 * The server's addresses and the app's fixed settings.
 * The hosts come from the setting "pupil.server" (and "pupil.longlink" for the scoring long link),
 * which points at this machine's stand-in server unless it is given otherwise.
 */
public class SystemConstant {

    /** The setting that names the server; by default the stand-in server on this machine. */
    public static final String HOST_SETTING = "pupil.server";
    public static final String LONGLINK_SETTING = "pupil.longlink";

    public static final String HOST_IP = trimSlash(System.getProperty(HOST_SETTING, "http://127.0.0.1:18090"));

    private static final String LONGLINK = System.getProperty(LONGLINK_SETTING, "127.0.0.1:18091");
    public static final String LONGLINK_HOST_IP = LONGLINK.substring(0, LONGLINK.lastIndexOf(':'));
    public static final int LONGLINK_HOST_PORT = Integer.parseInt(LONGLINK.substring(LONGLINK.lastIndexOf(':') + 1));

    /** Raw announcement map, no envelope: {"2":{title,detail}} for one that can't be closed. */
    public static final String ANNOUNCEMENT = HOST_IP + "/announcement/announcement.json";
    public static final String LOG_COLLECTOR_URL = HOST_IP + "/log-collector/report";
    /** Polled with the sequence id that ets-pri/audio/mark gives. */
    public static final String POINT_REQ_ID_URL = HOST_IP + "/point-service/mark/result?id=";

    public static final String BUY_ECARD_OFFICE_WEBSITE_LOGIN_URL = HOST_IP + "/web/login";
    public static final String BUY_ECARD_INDEX_URL = HOST_IP + "/web/ecard/index";
    public static final String BUY_ECARD_COMFIRM_URL = HOST_IP + "/web/ecard/confirm";
    public static final String BUY_ECARD_COMMIT_ORDER_URL = HOST_IP + "/web/ecard/commit-order";
    public static final String PRIMARY_MEMBER_CENTER_URL = HOST_IP + "/web/member/center";

    public static final String CHANNEL = "official";

    public static final String ETS_CACHE_ROOT_DIR = "pupil";
    public static final String ETS_CACHE_ROOT_DIR_KEY = "key_ets_cache_root_dir";

    /** A build against a server other than the production one logs at debug level. */
    public static boolean isOnTest() {
        return !HOST_IP.startsWith("https://");
    }

    private static String trimSlash(String host) {
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }
}
