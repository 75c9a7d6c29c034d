package com.belrelix.p2pfilesharing.help;

/**
 * Counts the files received in this run; ReceiveFragment loads the banner on every third.
 */
public class SourceManager {
    public static int numberOfDownloads = 0;
}
