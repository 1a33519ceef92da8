/*
 * Saves and loads single exercises as protobuf files through DataFileAccess, one file per key.
 * Saving converts the exercise with ExerciseProtoBuilder. Loading parses the file, checks the
 * proto and builds an Exercise from it together with its ExerciseInfo. It returns null when the
 * file is missing, unreadable or invalid.
 */
package com.solveren.android.exerciselogging.exercise;

import com.lorbebex.common.android.file.DataFileAccess;
import com.lorbebex.common.android.utils.DebugUtils;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Class handling loading and saving tracks on disk
 */
public class ExerciseLoaderSaver {
	private DataFileAccess dataFileAccess;
	protected ExerciseProtoBuilder exerciseProtoBuilder;


	public ExerciseLoaderSaver(DataFileAccess dataFileAccess) {
		this.dataFileAccess = dataFileAccess;
		this.exerciseProtoBuilder = new ExerciseProtoBuilder();
	}

	
	public boolean saveExerciseToDisk(int key, Exercise exercise) {
		// Setting the key first keeps the file name in step with the key written inside the proto.
		exercise.setKey(key);
		return saveTrackToFile(getFilenameForTrackID(exercise.getKey()), exercise);
	}
	
	
	/**
	 * For example, key 42 maps to t_42.dat.
	 */
	protected String getFilenameForTrackID(int key) {
		return "t_" + key + ".dat";
	}

	
	public boolean deleteExerciseFromDisk(int key) {
		return dataFileAccess.deleteFile(getFilenameForTrackID(key));
	}
	
	
	boolean saveTrackToFile(String filename, Exercise exercise) {
		Protos.ExerciseProto.Builder protoBuilder = exerciseProtoBuilder.buildProtoFromTrack(exercise);
		protoBuilder.setKey(exercise.getKey());
		return dataFileAccess.writeProtoBufferToFileSafely(protoBuilder.build(), filename);
	}


	public boolean hasFileForExerciseWithId(int key) {
		String filename = getFilenameForTrackID(key);
		// An empty file counts as having no saved exercise.
		return dataFileAccess.getFileSize(filename) > 0L;
	}

	
	public Exercise loadExerciseFromDisk(int key, ExerciseInfo exerciseInfo) {
		String filename = getFilenameForTrackID(key);
		Protos.ExerciseProto exerciseProto = loadExerciseProtoFromFile(filename);
		Exercise exercise = null;

		if (!isProtoValid(exerciseProto)) {
			exercise = null;
		} else {
			exercise = buildExerciseFromProto(exerciseProto, exerciseInfo);
			// A stored key of -1 is replaced by the key the file was looked up under; any other
			// stored key must match that key.
			if (exercise.getKey() == -1) {
				exercise.setKey(key);
			} else {
				DebugUtils.assertTrue(exercise.getKey() == key);
			}
		}
		
		return exercise;
	}


	protected boolean isProtoValid(Protos.ExerciseProto exerciseProto) {
		// Rejects a null result from a failed read, a proto missing required fields, and an empty
		// proto.
		return (exerciseProto != null) && exerciseProto.isInitialized() && (exerciseProto.getSerializedSize() > 0);
	}


	protected Exercise buildExerciseFromProto(Protos.ExerciseProto exerciseProto,
			ExerciseInfo exerciseInfo) {
		long timenow = System.currentTimeMillis();

		Exercise exercise = new Exercise(exerciseProto, exerciseInfo);

		long timethen = System.currentTimeMillis();
		DebugUtils.debugLog("ExerciseSerializer", "creationTime: " + (timethen - timenow));

		return exercise;
	}

	
	protected Protos.ExerciseProto loadExerciseProtoFromFile(String filename) {
		FileInputStream input = dataFileAccess.openForReading(filename);
		Protos.ExerciseProto exerciseProto = null;

		// If the file could not be opened, parsing is skipped and null is returned.
		if (input != null) {
			try {
				long timenow = System.currentTimeMillis();

				exerciseProto = Protos.ExerciseProto.parseFrom(input);
				
				long timethen = System.currentTimeMillis();
				DebugUtils.debugLog("ExerciseSerializer", "parseTime: " + (timethen - timenow));

				input.close();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					input.close();
				} catch (IOException closeException) {
					closeException.printStackTrace();
				}
			}
		}
		
		return exerciseProto;
	}

}
