/*
 * Small helpers that read a whole text file into a string and replace a file's contents with a
 * string, used here for the JSON cache files.
 */
package com.tordemex.tablet.library.storage;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {



    /**
     * Returns an empty string when the file is missing or any error occurs. Lines are concatenated
     * without their line breaks, which leaves single-line JSON unchanged.
     */
    public final static String readFile(File f) {
        if (!f.exists()) {
            return "";
        }
        try {
            StringBuilder r = new StringBuilder();
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);

            String tmp;
            while ((tmp = br.readLine()) != null) {
                r.append(tmp);
            }

            fr.close();
            br.close();
            return r.toString();
        }
        catch (Exception e) {
        }
        return "";

    }

    /**
     * Deletes and recreates the file before writing. An IOException is only logged, so callers get
     * no signal that the write failed.
     */
    public final static void writeFile(File f, String s) {
        try {
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();

            FileWriter fw = new FileWriter(f);
            fw.write(s);
            fw.flush();
            fw.close();
        }
        catch (IOException e) {
            Log.e("APP", "FEHLER" + e.getMessage());
        }
    }



}
