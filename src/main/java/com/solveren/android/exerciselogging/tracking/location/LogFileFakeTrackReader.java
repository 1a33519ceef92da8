/*
 * Turns lines of a fake track log into Location objects. The first line is skipped as a header;
 * each later line yields latitude, longitude, altitude and accuracy read after four leading
 * fields, stamped with the caller's time rather than any logged time. Lines whose provider field
 * does not equal the requested provider give null.
 */
package com.solveren.android.exerciselogging.tracking.location;

import android.location.Location;

import java.util.StringTokenizer;

public class LogFileFakeTrackReader extends FakeTrackDataReader 
{
    /**
     * Per-instance state, so only the first call on a reader is treated as the header.
     */
    boolean isFirstLine = true;
    
    public LogFileFakeTrackReader()
    {
        super();
    }

    @Override
    public Location parseLine(String line, long currentTime, String providerString) 
    {
        Location parsedLocation = null; 
        if (isFirstLine)
        {
            // the first line is a header
            isFirstLine = false;
        }
        else
        {
            // Splits on spaces and commas without returning delimiters, so runs of delimiters
            // produce no empty tokens; a short or malformed line throws NoSuchElementException or
            // NumberFormatException.
            StringTokenizer tokenizedLine = new StringTokenizer(line, " ,", false);
            parsedLocation = new Location(providerString);
            
            skipTokens(tokenizedLine, 4);
            
            parsedLocation.setTime(currentTime);
            parsedLocation.setLatitude(Double.parseDouble(tokenizedLine.nextToken()));
            parsedLocation.setLongitude(Double.parseDouble(tokenizedLine.nextToken()));
            parsedLocation.setAltitude(Double.parseDouble(tokenizedLine.nextToken()));
    
            float lineAccuracy = Float.parseFloat(tokenizedLine.nextToken());
            parsedLocation.setAccuracy(lineAccuracy);
            
            skipTokens(tokenizedLine, 6); // skip ahead to the provider field
            
            // Compared exactly, so a differently spelled provider discards the whole line.
            String logLineProvider = tokenizedLine.nextToken();
            if (!providerString.equals(logLineProvider))
            {
                parsedLocation = null;
            }
        }
        
        return parsedLocation;
    }
}
