/*
 * Sets up log4j to write to a rolling file in the path given by ZzyUtil.getInternalPath_Space. The
 * root logger logs DEBUG and above, while org.apache loggers log only ERROR and above.
 */
package com.ixvitro.bossmailQNew.util;

import android.content.Context;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;

public class ConfigureLog4J
{
    public static String LOGGER_FILE_NAME = "/BossmailQ.log";
    public static String LOGGER_FILE_NAME_1 = "/BossmailQ.log.1";
    public static final int MAX_BACKUP_SIZE = 4;

    public static void configure(Context mContext)
    {
        final LogConfigurator logConfigurator = new LogConfigurator();

        // When the path is null, configure returns without setting up log4j at all.
        String logPath = ZzyUtil.getInternalPath_Space(mContext);
        if (logPath != null)
        {
            logConfigurator.setFileName(logPath + LOGGER_FILE_NAME);
            logConfigurator.setRootLevel(Level.DEBUG);
            logConfigurator.setLevel("org.apache", Level.ERROR);
            logConfigurator.setMaxBackupSize(ConfigureLog4J.MAX_BACKUP_SIZE);
            // Each file rolls over at 768 * 1024 = 786432 bytes, and up to MAX_BACKUP_SIZE (4)
            // older files are kept.
            logConfigurator.setMaxFileSize(768 * 1024);
            logConfigurator.configure();
        }
    }

    public static String getLogFilePath(Context mContext)
    {
        return ZzyUtil.getInternalPath_Space(mContext) + LOGGER_FILE_NAME;
    }
}
