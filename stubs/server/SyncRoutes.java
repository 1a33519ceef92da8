/*
 * Part of the stand-in for the app's servers (see LocalServer): data sync and uploads. The replication log
 * (stored, and answered with what is newer than the generation the app last downloaded), the weight-loss
 * programme, uploaded exercises (their chunks joined, then listed), the workout schedule and the user's reset.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

final class SyncRoutes {

    /** One user's replication log: the latest operation of each uuid, in the order received. */
    private static final class OperationLog {
        int generation;
        final Map<String, JSONObject> operations = new LinkedHashMap<String, JSONObject>();
        final Map<String, Integer> generations = new HashMap<String, Integer>();
    }

    /** One uploaded exercise: its chunks as they come, then the whole track, which the exercise history lists. */
    private static final class Exercise {
        long id;
        String signature = Store.newId();
        final StringBuilder chunks = new StringBuilder();
        Element track;
        long timeSent;
        boolean discarded;
    }

    private final Map<String, OperationLog> logs = new HashMap<String, OperationLog>();
    private final Map<String, JSONObject> weightLossPrograms = new HashMap<String, JSONObject>();
    private final Map<String, Exercise> uploads = new HashMap<String, Exercise>();
    private final Map<String, List<Exercise>> exercises = new HashMap<String, List<Exercise>>();
    private final Map<String, JSONObject> workoutSchedules = new HashMap<String, JSONObject>();
    private long lastExerciseId;

    SyncRoutes(LocalServer server) {
        server.secure("POST", "/servlets/HighScoreServer/calorific/replication\\.htm", this::replicate);
        server.secure("POST", "/servlets/HighScoreServer/[^/]+/[^/]+/calorific/download\\.json", this::download);
        server.secure("POST", "/servlets/HighScoreServer/upload/uploadWeighlossProgram\\.htm", request -> {
            JSONObject program = new JSONObject(request.param("jsonRequest"));
            weightLossPrograms.put(program.getString("accessCode"), program);
            return Response.ok();
        });
        server.secure("POST", "/servlets/HighScoreServer/downloadWeightlossProgram", request -> {
            JSONObject program = weightLossPrograms.get(request.param("accessCode"));
            return program == null ? Response.text(404, "no weight-loss programme") : Response.json(program);
        });
        server.secure("POST", "/servlets/users/([^/]+)/exercises/upload", this::uploadExerciseChunk);
        server.secure("POST", "/servlets/HighScoreServer/account/getExerciseHistory\\.htm", this::exerciseHistory);
        server.secure("POST", "/servlets/NoomTrainerServer/NoomTrainer/downloadFromClient", request -> {
            JSONObject upload = new JSONObject(request.param("jsonRequest"));
            JSONArray operations = upload.getJSONArray("operations");
            for (int i = 0; i < operations.length(); i++) {
                workoutSchedules.put(upload.getString("accessCode"), operations.getJSONObject(i).getJSONObject("schedule"));
            }
            return Response.ok();
        });
        server.secure("POST", "/servlets/NoomTrainerServer/NoomTrainer/resetNoomUser_20120806", request -> {
            String accessCode = new JSONObject(request.param("jsonRequest")).getString("accessCode");
            logs.remove(accessCode);
            weightLossPrograms.remove(accessCode);
            uploads.remove(accessCode);
            exercises.remove(accessCode);
            workoutSchedules.remove(accessCode);
            return Response.ok();
        });
    }

    /** Each upload is one generation; an operation replaces the one before it of the same uuid. */
    private Response replicate(Request request) throws JSONException {
        JSONObject upload = new JSONObject(request.param("jsonRequest"));
        JSONArray operations = upload.getJSONArray("operations");
        OperationLog log = logs.computeIfAbsent(upload.getString("accessCode"), accessCode -> new OperationLog());
        log.generation++;
        for (int i = 0; i < operations.length(); i++) {
            JSONObject operation = operations.getJSONObject(i);
            String uuid = operation.getString("uuid");
            log.operations.remove(uuid);
            log.operations.put(uuid, operation);
            log.generations.put(uuid, log.generation);
        }
        return Response.json(new JSONObject().put("numOperationsReceived", operations.length()));
    }

    /** A header line, then one line for each operation newer than the generation the app has. */
    private Response download(Request request) throws JSONException {
        JSONObject query = new JSONObject(request.param("jsonRequest"));
        OperationLog log = logs.get(query.getString("accessCode"));
        int lastDownloaded = query.getInt("lastDownloadedGeneration");
        List<JSONObject> newer = new ArrayList<JSONObject>();
        if (log != null) {
            for (Map.Entry<String, JSONObject> operation : log.operations.entrySet()) {
                if (log.generations.get(operation.getKey()) > lastDownloaded) {
                    newer.add(operation.getValue());
                }
            }
        }
        StringBuilder lines = new StringBuilder();
        lines.append(new JSONObject().put("numberOfOperations", newer.size())
                .put("lastDownloadedGeneration", log == null ? 0 : log.generation)).append('\n');
        for (JSONObject operation : newer) {
            lines.append(operation).append('\n');
        }
        return Response.bytes("text/plain; charset=utf-8", lines.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The chunks of one user are joined until the last; the exercise is then stored, or replaces the
     * one of its serverId. Every chunk is answered with the exercise's id and signature.
     */
    private Response uploadExerciseChunk(Request request) throws Exception {
        String accessCode = request.path(1);
        Exercise exercise = uploads.get(accessCode);
        if (exercise == null) {
            exercise = new Exercise();
            exercise.id = ++lastExerciseId;
            uploads.put(accessCode, exercise);
        }
        exercise.chunks.append(request.param("track"));
        if ("1".equals(request.param("lastChunk"))) {
            uploads.remove(accessCode);
            exercise.track = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(exercise.chunks.toString().getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
            exercise.timeSent = System.currentTimeMillis();
            exercise.discarded = "1".equals(request.param("discardedExercise"));
            List<Exercise> stored = exercises.computeIfAbsent(accessCode, code -> new ArrayList<Exercise>());
            int replaced = -1;
            for (int i = 0; i < stored.size(); i++) {
                if (String.valueOf(stored.get(i).id).equals(exercise.track.getAttribute("serverId"))) {
                    replaced = i;
                }
            }
            if (replaced < 0) {
                stored.add(exercise);
            } else {
                exercise.id = stored.get(replaced).id;
                exercise.signature = stored.get(replaced).signature;
                stored.set(replaced, exercise);
            }
        }
        return Response.json(new JSONObject().put("trackId", String.valueOf(exercise.id))
                .put("trackSignature", exercise.signature));
    }

    /** The user's uploaded exercises that were not discarded. */
    private Response exerciseHistory(Request request) throws JSONException {
        JSONArray infos = new JSONArray();
        List<Exercise> stored = exercises.get(request.param("accessCode"));
        if (stored != null) {
            for (Exercise exercise : stored) {
                if (!exercise.discarded) {
                    Element track = exercise.track;
                    infos.put(new JSONObject().put("id", exercise.id)
                            .put("startTime", Long.parseLong(track.getAttribute("startTime")))
                            .put("endTime", Long.parseLong(track.getAttribute("endTime")))
                            .put("timeSpentExercising", Long.parseLong(track.getAttribute("timeSpentExercising")))
                            .put("distance", Double.parseDouble(track.getAttribute("distance")))
                            .put("calories", Double.parseDouble(track.getAttribute("calories")))
                            .put("exerciseType", track.getAttribute("type"))
                            .put("timeSent", exercise.timeSent)
                            .put("isManualExercise", Boolean.parseBoolean(track.getAttribute("isManualExercise"))));
                }
            }
        }
        return Response.json(new JSONObject().put("uploadedExerciseInfos", infos));
    }
}
