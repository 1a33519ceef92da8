/*
 * Builds the whole XML text once, in the constructor, then serves it through the Iterator methods
 * as consecutive substrings. The exercise becomes one element with summary attributes, an optional
 * note, and one interval element per track interval holding one point element per track point.
 */
package com.solveren.android.exerciselogging.upload;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.exercise.ExerciseInfo;
import com.solveren.android.exerciselogging.exercise.TrackInterval;
import com.solveren.android.exerciselogging.exercise.TrackPoint;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.settings.VoiceOutputSettings;
import com.solveren.android.exerciselogging.tracking.location.CompactLocation;

import java.util.Iterator;

/**
 * Writes an exercise as XML for upload and hands it out in chunks of at most maxPacketSize
 * characters, in order; the server joins them up to the last chunk.
 */
public class ExerciseXmlEncoder implements Iterator<String> {
	private final String xml;
	private final int maxPacketSize;
	/**
	 * Index of the first character not yet returned by next.
	 */
	private int position = 0;

	public ExerciseXmlEncoder(Context appContext, Exercise exercise, UserSettings userSettings, VoiceOutputSettings voiceOutputSettings, int maxPacketSize) {
		this.maxPacketSize = maxPacketSize;
		this.xml = encode(exercise);
	}

	private static String encode(Exercise exercise) {
		ExerciseInfo info = exercise.getExerciseInfo();
		StringBuilder builder = new StringBuilder();
		builder.append("<exercise");
		attribute(builder, "key", String.valueOf(exercise.getKey()));
		attribute(builder, "type", exercise.getExerciseType().getStringRepresentation());
		attribute(builder, "startTime", String.valueOf(exercise.getStartTime()));
		attribute(builder, "endTime", String.valueOf(exercise.getEndTime()));
		attribute(builder, "timeSpentExercising", String.valueOf(exercise.getTimeSpentExercising()));
		attribute(builder, "distance", String.valueOf(exercise.getDistance()));
		attribute(builder, "calories", String.valueOf(exercise.getCalories()));
		attribute(builder, "averageSpeed", String.valueOf(exercise.getAvgSpeed()));
		attribute(builder, "gmtOffset", String.valueOf(info.gmtOffset));
		attribute(builder, "isManualExercise", String.valueOf(exercise.isManualExercise()));
		attribute(builder, "weight", String.valueOf(exercise.getSettings().getWeight()));
		// The server id and signature are written only for an exercise that already has a server
		// side id.
		if (info.hasExerciseServerSideId()) {
			attribute(builder, "serverId", info.getSignedExerciseServerSideId().id);
			attribute(builder, "serverSignature", info.getSignedExerciseServerSideId().signature);
		}
		builder.append(">");
		// A null note leaves out the note element.
		if (exercise.getExerciseNote() != null) {
			builder.append("<note>").append(escape(exercise.getExerciseNote())).append("</note>");
		}
		for (TrackInterval trackInterval : exercise.getTrack().getTrackIntervals()) {
			builder.append("<interval");
			attribute(builder, "startTime", String.valueOf(trackInterval.getStartTime().getTime()));
			// An interval without an end time gets no endTime attribute.
			if (trackInterval.getEndTime() != null) {
				attribute(builder, "endTime", String.valueOf(trackInterval.getEndTime().getTime()));
			}
			attribute(builder, "steps", String.valueOf(trackInterval.getStepCount()));
			builder.append(">");
			for (TrackPoint trackPoint : trackInterval.getTrackPoints()) {
				CompactLocation location = trackPoint.getLocation();
				builder.append("<point");
				// Numbers are written with String.valueOf, so doubles keep Java's format, e.g.
				// 52.5 or 1.0E-4.
				attribute(builder, "time", String.valueOf(location.getTime()));
				attribute(builder, "lat", String.valueOf(location.getLatitude()));
				attribute(builder, "lon", String.valueOf(location.getLongitude()));
				attribute(builder, "alt", String.valueOf(location.getAltitude()));
				attribute(builder, "accuracy", String.valueOf(location.getAccuracy()));
				attribute(builder, "gps", String.valueOf(location.isGpsProvider()));
				builder.append("/>");
			}
			builder.append("</interval>");
		}
		builder.append("</exercise>");
		return builder.toString();
	}

	private static void attribute(StringBuilder builder, String name, String value) {
		// Every attribute value passes through escape, so a quote inside a value cannot end the
		// attribute early.
		builder.append(' ').append(name).append("=\"").append(escape(value)).append('"');
	}

	private static String escape(String text) {
		// The ampersand is replaced first; replacing it later would turn the ampersand of each new
		// entity into &amp; again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public boolean hasNext() {
		return position < xml.length();
	}

	@Override
	public String next() {
		// E.g. 250 characters with maxPacketSize 100 give chunks 0-100, 100-200 and 200-250, after
		// which hasNext is false; the last chunk may be shorter.
		int end = Math.min(xml.length(), position + maxPacketSize);
		String chunk = xml.substring(position, end);
		position = end;
		return chunk;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
