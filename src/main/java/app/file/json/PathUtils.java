/*
 * Converts EventPayload file records to and from JSON strings with eleven fixed keys, and splits a
 * semicolon-separated string into a list of payloads. toJson copies each getter into a JSONObject.
 * fromJson reads the same keys back, logs each value and builds an EventPayload. Both return null
 * on any JSONException, and fromJson also returns null for a negative file handle.
 */
package app.file.json;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.camera.data.EventPayload;
import app.log.AppLog;

public class PathUtils {
    public static String toJson(EventPayload ichcFile) {
        JSONObject jsonObject = new JSONObject();
        AppLog.logTrace("File2String", "fileHandle: " + ichcFile.getFileHandle());

        // JSONObject.put throws JSONException for a NaN or infinite double, such as a bad frame
        // rate, so the catch path returns null rather than partial JSON.
        try {
            jsonObject.put("fileHandle", ichcFile.getFileHandle());
            jsonObject.put("filePath", ichcFile.getFilePath());
            jsonObject.put("fileName", ichcFile.getFileName());
            jsonObject.put("fileDate", ichcFile.getFileDate());
            jsonObject.put("fileType", ichcFile.getFileType());
            jsonObject.put("fileSize", ichcFile.getFileSize());
            jsonObject.put("fileWidth", ichcFile.getFileWidth());
            jsonObject.put("fileHeight", ichcFile.getFileHeight());
            jsonObject.put("frameRate", ichcFile.getFrameRate());
            jsonObject.put("fileProtection", ichcFile.getFileProtection());
            jsonObject.put("fileDuration", ichcFile.getFileDuration());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonObject.toString();
    }

    public static EventPayload fromJson(String data) {
        EventPayload payload;
        int fileHandle;
        String filePath;
        String fileName;
        String fileDate;
        long fileSize;
        double frameRate;
        int fileWidth;
        int fileHeight;
        int fileType;
        int fileProtection;
        int fileDuration;

        try {
            // Every key is required: getInt, getString, getLong and getDouble throw JSONException
            // for a missing key or an unconvertible value, and the method then returns null, as it
            // does for malformed input.
            JSONObject jobject = new JSONObject(data);
            fileHandle = jobject.getInt("fileHandle");
            filePath = jobject.getString("filePath");
            fileName = jobject.getString("fileName");
            fileDate = jobject.getString("fileDate");
            // fileSize is read as a long and frameRate as a double, matching the types toJson
            // wrote.
            fileSize = jobject.getLong("fileSize");
            frameRate = jobject.getDouble("frameRate");
            fileWidth = jobject.getInt("fileWidth");
            fileHeight = jobject.getInt("fileHeight");
            fileType = jobject.getInt("fileType");
            fileProtection = jobject.getInt("fileProtection");
            fileDuration = jobject.getInt("fileDuration");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        AppLog.logTrace("String2IcatchFile", "fileHandle: " + fileHandle);
        AppLog.logTrace("String2IcatchFile", "filePath: " + filePath);
        AppLog.logTrace("String2IcatchFile", "fileName: " + fileName);
        AppLog.logTrace("String2IcatchFile", "fileDate: " + fileDate);
        AppLog.logTrace("String2IcatchFile", "fileType: " + fileType);
        AppLog.logTrace("String2IcatchFile", "fileSize: " + fileSize);
        AppLog.logTrace("String2IcatchFile", "framerate: " + frameRate);
        AppLog.logTrace("String2IcatchFile", "fileWidth: " + fileWidth);
        AppLog.logTrace("String2IcatchFile", "fileHeight: " + fileHeight);
        AppLog.logTrace("String2IcatchFile", "fileProtection: " + fileProtection);
        AppLog.logTrace("String2IcatchFile", "fileDuration: " + fileDuration);

        // A negative handle means no file: the values are still logged, then null is returned. For
        // example, fileHandle -1 gives null, while 0 gives a payload.
        if (fileHandle < 0) {
            return null;
        } else {
            // The constructor argument order differs from the JSON key order: type comes second
            // and size comes before date.
            payload = new EventPayload(fileHandle, fileType, filePath, fileName, fileSize, fileDate, frameRate, fileWidth, fileHeight, fileProtection, fileDuration);
        }
        return payload;
    }

    /**
     * A null input gives an empty list, not null. Each semicolon-separated segment is parsed on
     * its own, so a failed or negative-handle segment adds a null element instead of being
     * skipped. For example, "A;B" with B malformed gives [payload, null]. A semicolon inside a
     * JSON value would split that record.
     */
    public static List<EventPayload> fromJsonList(String jsonList) {
        List<EventPayload> fileList = new LinkedList<>();
        if (jsonList == null) {
            return fileList;
        }
        // String.split drops trailing empty segments, so a trailing semicolon adds nothing. An
        // empty input string still yields one segment, which fails to parse and adds null.
        String[] jsons = jsonList.split(";");
        for (String jsonFile : jsons) {
            EventPayload ichcFile = PathUtils.fromJson(jsonFile);
            fileList.add(ichcFile);
        }
        return fileList;
    }

}
