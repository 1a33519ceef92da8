/*
 * Loads a track of Location points from a file path or an app asset, for FakeLocationManager to
 * replay. Both entry points choose the line format by extension and hand a BufferedReader to
 * readData. readData parses each line that starts with a digit and appends the non-null results.
 * Points accumulate across calls.
 */
package com.solveren.android.exerciselogging.tracking.location;

import android.content.Context;
import android.location.Location;

import com.lorbebex.common.android.utils.DebugUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FakeTrackData
{
    private static final String LOG_TAG = "FakeTrackData";

    /**
     * getPoints returns this list itself, not a copy, so callers see and can change the loaded
     * points.
     */
    private ArrayList<Location> locationlist = new ArrayList<Location>();
    private boolean isGpsProvider;

    public FakeTrackData( boolean isGpsProvider )
    {
        this.isGpsProvider = isGpsProvider;
    }

    public final ArrayList<Location> getPoints()
    {
        return locationlist;
    }

    /**
     * Read Points from the Track File
     */
    public void readDataFromFile(String path)
    {
        try
        {
            // A failure to open the file is caught and printed, and the list is left unchanged.
            BufferedReader inReader = new BufferedReader( new FileReader(path), 20*1024);
            // The extension check is case-sensitive, so "track.CSV" goes to the log-file parser.
            readData(inReader, !path.endsWith(".csv") );
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }


    }

    public void readDataFromAssets(Context managerContext, String fakeLocationFile)
    {
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(managerContext.getAssets().open(fakeLocationFile)));
            readData(reader, !fakeLocationFile.endsWith(".csv"));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void readData(BufferedReader inReader, boolean isLogFile )
    {
        // A single timestamp is taken before the loop and passed to every parseLine call, so all
        // lines of one read share the same base time.
        long currentTime = System.currentTimeMillis();
        try
        {
            String providerString = CompactLocation.getAndroidProviderString(isGpsProvider);
            FakeTrackDataReader reader;
            if( isLogFile )
                reader = new LogFileFakeTrackReader();
            else
                reader = new CsvFakeTrackDataReader();

            String buffer;
            while( (buffer=inReader.readLine()) != null )
            {
                // Empty lines and lines that start with anything but a digit, such as a header
                // row, are skipped without parsing.
                if( buffer.length() > 0 && Character.isDigit(buffer.charAt(0)) )
                {
                    final Location location = reader.parseLine(buffer, currentTime, providerString);
                    // A parser returns null for a line it cannot use, and such lines are dropped.
                    if( location != null )
                        locationlist.add( location );
                }
            }
        }
        catch( IOException e )
        {
            // A failure mid-read keeps the points already parsed.
            DebugUtils.debugLogException(LOG_TAG, e);
            DebugUtils.assertError("Failed to read fake track data.");
        }
        finally
        {
            try
            {
                // The close sits in finally so the stream is released on both success and failure.
                inReader.close();
            }
            catch( IOException e )
            {
                DebugUtils.debugLogException(LOG_TAG, e);
            }
        }
    }
    
}
