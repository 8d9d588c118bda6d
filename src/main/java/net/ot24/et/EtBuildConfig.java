/*
 * Compile-time build constants: version strings, distribution channel, database schema version and
 * debug switches.
 */
package net.ot24.et;

/**
 * 配置类
 */
public class EtBuildConfig {
    public static final boolean DEBUG=false;
    public static final String VER = "2.1.3";
    public static final String API = "1.0";
    // 1000-> 测试用;
    public static final String CHANNEL = "299";
    public static String SimpleFlag = "27d6118f-c928-422c-b73b-328d3a4a7b85Simple";// chanelFlag
    public static String NormalFlag = "38d7118f-c928-422c-b73b-328d3a4a8b96Normal";// chanelFlag
    public static String DIVIDER = "|";// chanelDIVIDER
    public static String SUBDIVIDER = ":";
    public static final int DB_VER = 2;

    /**
     * Each flag is DEBUG ORed with false, so all follow DEBUG and are false here; being final
     * constants, code guarded by them can be dropped at compile time.
     */
    public static final boolean DEBUG_LOG = EtBuildConfig.DEBUG|| false;
    public static final boolean DEBUG_ACTIVITY_CYCLE = EtBuildConfig.DEBUG|| false;
    public static final boolean DEBUG_TEST_AUTO = EtBuildConfig.DEBUG|| false;
}
