// Stand-in for com.baidu.tts.chainofresponsibility.logger.LoggerProxy (Baidu TTS SDK, not served):
// only keeps whether the engine may log.
package com.baidu.tts.chainofresponsibility.logger;

public class LoggerProxy {
    private static volatile boolean printable;

    public static void printable(boolean enable) {
        printable = enable;
    }

    public static boolean isPrintable() {
        return printable;
    }
}
