/*
 * Fills a cleanup configuration from a JSON object: a version number plus lists of directory
 * strings and file-name strings. The parse method's return value reports whether the read
 * succeeded.
 */
package com.belmeno.mgpa.gradish;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CleanFileConfig {
    private static final String cleanFileTag = LogConfig.TAG + "_cleanPDFiles";
    public ArrayList dirs;
    public ArrayList fileNames;
    public long versionCode;

    /**
     * Returns false for null input, or when a key is missing or holds the wrong type and an
     * exception is thrown. The lists are replaced only after all three keys are read. So a missing
     * "fileName" leaves versionCode updated while dirs and fileNames keep their earlier values.
     */
    public boolean parse(JSONObject data) {
        if (data == null) {
            return false;
        } else {
            try {
                this.versionCode = data.getLong("versionCode");
                JSONArray jsonDirs = data.getJSONArray("dir");
                JSONArray jsonFileNames = data.getJSONArray("fileName");
                this.dirs = new ArrayList();
                this.fileNames = new ArrayList();
                int i = 0;

                while(i < jsonDirs.length()) {
                    this.dirs.add(jsonDirs.getString(i));
                    ++i;
                }

                for(i = 0; i < jsonFileNames.length(); ++i) {
                    this.fileNames.add(jsonFileNames.getString(i));
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
