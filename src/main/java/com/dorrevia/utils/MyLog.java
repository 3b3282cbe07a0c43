/*
 * Writes info-level log lines to a file on external storage through log4j. The constructor first
 * configures log4j, creating the log directory if needed, and then gets a logger named after the
 * given class. Log writes through that logger and fetches it again if it is still null.
 */
package com.dorrevia.utils;

import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class MyLog{
    public static String LogDir = "/HeroSkill/Logs";
    public static String LogFileName = "/HeroSkill.log";
	private Logger	log;
	private Class  mLoggerClass;

	public MyLog(Class<?> iLoggerClass)
	{

		mLoggerClass = iLoggerClass;
		InitilizeLogFile();
		PrepareLogSession();

	}

	public void InitilizeLogFile()
	{
		try
		{
			String sLogFileName = Environment.getExternalStorageDirectory().getPath() + LogDir;
			sLogFileName = sCreateDir(sLogFileName);
			final LogConfigurator logConfigurator = new LogConfigurator();
			logConfigurator.setFileName(sLogFileName + LogFileName);
			logConfigurator.setRootLevel(Level.DEBUG);
			// Caps the log file at 1024 * 1024 * 5 = 5,242,880 bytes.
			logConfigurator.setMaxFileSize(1024 * 1024 * 5);
			logConfigurator.setLevel("org.apache", Level.ALL);
			// Each line is the date, the logger category and the message, followed by a newline.
			logConfigurator.setFilePattern("%d - %c:: %m%n");
			logConfigurator.configure();
		}
		catch (final Exception e)
		{

			e.printStackTrace();

		}
	}

	private String sCreateDir(String iFilePath)
	{

		File sFileDir = new File(iFilePath);

		/* check if exist, else create. */
		if (!sFileDir.exists())
		{
			// mkdirs also creates any missing parent folders of the log directory.
			sFileDir.mkdirs();
		}

		return (sFileDir.getAbsolutePath());
	}

	private  void PrepareLogSession()
	{
		try
		{
			log = Logger.getLogger(mLoggerClass);
		}
		catch (Exception e)
		{

		}

	}

	public void Log(String logString)
	{
		try
		{
			// Retries getting the logger in case PrepareLogSession failed silently; any exception
			// while logging is swallowed so callers never fail because of logging.
			if (log == null)
				log = Logger.getLogger(mLoggerClass);
			if (log != null)
				log.info(logString);
		}
		catch (Exception e)
		{

		}

	}

}
