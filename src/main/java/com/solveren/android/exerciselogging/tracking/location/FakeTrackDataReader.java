/*
 * Abstract parser that turns one fake-track line into a Location, plus a helper that discards the
 * next n tokens.
 */
package com.solveren.android.exerciselogging.tracking.location;

import android.location.Location;

import java.util.StringTokenizer;

public abstract class FakeTrackDataReader
{
    public abstract Location parseLine(String line, long currentTime, String providerString);
    
    public static void skipTokens( StringTokenizer token, int n )
    {
        for(int i=0; i<n; i++)
            token.nextToken();
    }
}
