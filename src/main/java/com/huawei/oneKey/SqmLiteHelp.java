/*
 * Diagnose lookup table built once per process. The first getInstance reads diagnose.txt from the
 * app's assets and parses it into a traceId map. After that, buildDiagnoseModel turns a split
 * record (arrs[1] log text, arrs[3] on its arguments) into a DiagnoseModel. Only the constructor
 * writes the map.
 */
package com.huawei.oneKey;

import android.content.Context;

import com.huawei.dmpbase.DmpLock;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the diagnose table once from the asset diagnose.txt, a JSON array keyed by traceId. It
 * builds display models for incoming records.
 */
public class SqmLiteHelp {
    private static final String MEDIA_INFO_DECODE_STYLE = "1001";

    private static final String TAG = "Haplayer_SqmLiteHelp";

    /**
     * Guards only the creation of dbHelp; lookups lock on the instance itself.
     */
    private static final DmpLock sqmInitLock = new DmpLock();

    /**
     * Never reset, so the table is loaded at most once per process.
     */
    private static SqmLiteHelp dbHelp;

    private Context context;

    private String jsonText = null;

    /**
     * Filled only inside the constructor; buildDiagnoseModel reads it under synchronized(this).
     */
    private Map<String, DiagnoseNode> nodeMap = new HashMap<String, DiagnoseNode>();

    private SqmLiteHelp(Context context) {
        this.context = context;
        // A failed asset read gives "", which makes JSONArray throw. The map then stays empty and
        // every lookup returns null.
        jsonText = readAssetText();
        try {
            JSONArray jsonArray = new JSONArray(jsonText);
            for (int i = 0; i < jsonArray.length(); i++) {
                // A missing key aborts the loop. Earlier entries stay in the map and later ones
                // are lost.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                DiagnoseNode diagnoseNode = new DiagnoseNode();
                diagnoseNode.traceId = jsonObject.getString("traceId");
                // getInt also accepts a numeric string such as "1101", and throws like getString
                // when the key is absent.
                diagnoseNode.errorCode = jsonObject.getInt("errorCode");
                diagnoseNode.description = jsonObject.getString("description");
                diagnoseNode.descriptionEnglish = jsonObject.getString("descriptionEnglish");
                diagnoseNode.solution = jsonObject.getString("solution");
                diagnoseNode.solutionEnglish = jsonObject.getString("solutionEnglish");
                diagnoseNode.status = jsonObject.getString("status");

                // A duplicate traceId replaces the earlier entry.
                nodeMap.put(diagnoseNode.traceId, diagnoseNode);
            }
        } catch (JSONException e) {
            // Parse errors are only printed, so construction always completes and getInstance
            // returns a usable, possibly partial, table.
            e.printStackTrace();
        }
    }

    /**
     * The constructor, with its asset read and parse, runs under the lock on the first caller's
     * thread; other callers wait for it.
     */
    public static SqmLiteHelp getInstance(Context context) {
        // Only the first caller's context is kept; later contexts are ignored.
        synchronized (sqmInitLock) {
            if (dbHelp == null) {
                dbHelp = new SqmLiteHelp(context);
            }
        }
        // Read outside the lock; by then the field is set and never changes.
        return dbHelp;
    }

    private String readAssetText() {
        StringBuilder builder = new StringBuilder();
        InputStreamReader reader = null;
        try {
            // A missing asset throws an IOException here, leaving the builder empty.
            reader = new InputStreamReader(context.getAssets().open("diagnose.txt"), "UTF-8");

            char[] buf = new char[8 * 1024];
            int len = 0;

            // read returns -1 at end of stream, which ends the loop. Text read before a mid-stream
            // IOException is kept in the builder.
            while ((len = reader.read(buf)) > 0) {
                builder.append(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the asset stream it wraps.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    public DiagnoseModel buildDiagnoseModel(String traceId, String[] arrs) {
        synchronized (this) {
            // Keys come from getString and are never null, so a null traceId always gives null.
            DiagnoseNode node = nodeMap.get(traceId);
            if (node != null) {
            	DiagnoseModel model = new DiagnoseModel();
                // arrs needs at least two elements; arrs[1] is the raw log text.
                model.logInfo = arrs[1];
                model.traceId = node.traceId;
                model.errorCode = node.errorCode;
                // Only the descriptions get placeholders filled; the solutions are copied as they
                // are.
                model.description = formatMessage(node.description, arrs);
                model.descriptionEnglish = formatMessage(node.descriptionEnglish, arrs);
                model.solution = node.solution;
                model.solutionEnglish = node.solutionEnglish;
                // e.g. status "DmpLog.LOG_WARN" gives level 2.
                model.level = parseStatusLevel(node.status);
                return model;
            }
            return null;
        }
    }

    // 0 other, 1 info, 2 warn, 3 error
    private int parseStatusLevel(String status) {
        // Matching is exact and case-sensitive; unknown strings map to 0.
        if (status == null) {
            return 0;
        } else if (status.equals("DmpLog.LOG_INFO")) {
            return 1;
        } else if (status.equals("DmpLog.LOG_WARN")) {
            return 2;
        } else if (status.equals("DmpLog.LOG_ERROR")) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Placeholders are filled in order of appearance from arrs[3] on, and their numbers are
     * ignored. "A %1$s B %2$s C" with arrs[3]="x", arrs[4]="y" gives "A x B y C". A missing
     * argument leaves an empty gap, and one extra argument lands after the last segment. Text
     * without "%1$s" is returned untouched.
     */
    private String formatMessage(String text, String[] arrs) {
        if (text == null) {
            return null;
        }
        // Only "%1$s" switches formatting on, so a text holding only "%2$s" comes back with the
        // placeholder intact.
        if (text.contains("%1$s")) {
            StringBuffer buffBuffer = new StringBuffer("");
            // String.split drops trailing empty strings, so "Speed %1$s" gives one segment ["Speed
            // "] and, with arrs[3]="9", the result "Speed 9".
            String[] arr = text.split("%[1-9]\\$s");
            for (int i = 0; i <= arr.length - 1; i++) {
                buffBuffer.append(arr[i]);
                // True only while arrs[i+3] exists; e.g. with arrs.length 4 only segment 0 gets an
                // argument.
                if ((arrs.length - 1 >= i + 3)) {
                    buffBuffer.append(decodeArgument(arrs[i + 3]));
                }
            }
            return buffBuffer.toString();
        } else {
            return text;
        }
    }

    /**
     * Only arguments wrapped in '$' are URL-decoded, e.g. "$a%20b$" gives "a b" and '+' becomes a
     * space. A lone "$" fails in substring and comes back unchanged. A decode failure returns the
     * text with the '$' already stripped.
     */
    private String decodeArgument(String argument) {
        // A null or "" argument passes through unchanged; StringBuffer.append then writes "null"
        // for null.
        if (argument != null && (!argument.equals("")) && argument.startsWith("$")
                && argument.endsWith("$")) {
            try {
                argument = argument.substring(1, argument.length() - 1);
                argument = URLDecoder.decode(argument, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return argument;
    }
}
