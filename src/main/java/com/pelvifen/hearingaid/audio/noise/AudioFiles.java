package com.pelvifen.hearingaid.audio.noise;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Files the noise meter records into, kept in the "hearingaid" folder of the external storage.
 */
public class AudioFiles {
    private static final String TAG = "Pelvifen";

    private static final String FOLDER = "hearingaid";

    private AudioFiles() {
    }

    /**
     * Creates the file anew (an older one of the same name is replaced); null when the folder or
     * the file cannot be made.
     */
    public static File createFile(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "AudioFiles : [createFile] can not make " + folder);
            return null;
        }
        File file = new File(folder, name);
        try {
            if (file.exists() && !file.delete()) {
                return null;
            }
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            Log.e(TAG, "AudioFiles : [createFile] " + e.getMessage());
            return null;
        }
    }
}
