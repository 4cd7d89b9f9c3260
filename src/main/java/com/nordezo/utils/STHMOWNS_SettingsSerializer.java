/*
 * Exports and imports a fixed set of edge-lighting preferences as a single compact text string.
 * The constructor registers which full preference keys hold ints and which hold booleans.
 * serialize reads each registered key into "name:value" entries, gzips the joined text and
 * Base64-encodes it inside square brackets. deserialize reverses that, parses each entry by the
 * key's registered type, and writes them all back in one editor.
 */
package com.nordezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.nordezo.model.STHMOWNS_ImageProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class STHMOWNS_SettingsSerializer {

    private static final String COMMON_PREFIX = "com.example.borderlight.";

    /**
     * Full key names, prefix included, decide how an imported value is parsed; imported names
     * found in neither set are silently ignored.
     */
    private Set<String> booleans = new HashSet<>();
    private Set<String> ints = new HashSet<>();

    private SharedPreferences prefs;
    private Context context;

    public STHMOWNS_SettingsSerializer(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("com.nordezo.edgelightingwithnotificationroundedcorner", Context.MODE_PRIVATE);

        ints.add(COMMON_PREFIX + "bordersize");
        ints.add(COMMON_PREFIX + "bordersizelockscreen");
        ints.add(COMMON_PREFIX + "cyclespeed");
        ints.add(COMMON_PREFIX + "imagedesaturationlocked");
        ints.add(COMMON_PREFIX + "imagedesaturationunlocked");
        ints.add(COMMON_PREFIX + "imagevisibilitylocked");
        ints.add(COMMON_PREFIX + "imagevisibilityunlocked");
        ints.add(COMMON_PREFIX + "notchfullnessbottom");
        ints.add(COMMON_PREFIX + "notchwidth");
        ints.add(COMMON_PREFIX + "notchheight");
        ints.add(COMMON_PREFIX + "notchradiusbottom");
        ints.add(COMMON_PREFIX + "notchradiustop");
        ints.add(COMMON_PREFIX + "radiusbottom");
        ints.add(COMMON_PREFIX + "radiustop");

        booleans.add(COMMON_PREFIX + "enablenotch");
        booleans.add(COMMON_PREFIX + "enableimage");
    }

    public String serialize() {
        return encode(serializeUnencoded());
    }

    public boolean deserialize(String value) {
        try {

            String decoded = decode(value);
            // An entry such as "bordersize:12" becomes key prefix + "bordersize" with int 12. A
            // malformed entry throws here or below, and the catch returns false before apply, so
            // nothing from that import is stored.
            String[] params = decoded.split("_");
            SharedPreferences.Editor editor = prefs.edit();

            for(String param : params) {
                String[] tokens = param.split(":");
                StringBuilder key = new StringBuilder().append(COMMON_PREFIX).append(tokens[0]);

                if(ints.contains(key.toString())) {
                    int i = Integer.parseInt(tokens[1]);
                    editor.putInt(key.toString(), i);

                } else if(booleans.contains(key.toString())) {
                    // Any value text other than "0" counts as true, so "1" and "yes" both enable.
                    boolean b = !tokens[1].equals("0");

                    // The image can only be enabled when one is available
                    if(key.toString().equals(COMMON_PREFIX + "enableimage")) {
                        if(!new STHMOWNS_ImageProvider().hasImage(context)) {
                            // Skipping leaves the previously stored enableimage value as it was,
                            // rather than writing false.
                            continue;
                        }
                    }

                    editor.putBoolean(key.toString(), b);
                }
            }
            // All parsed values are committed together only after every entry parsed without
            // error.
            editor.apply();

        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    // Entries of the form "name:value" joined with '_', ints first, then booleans
    private String serializeUnencoded() {
        StringBuilder result = new StringBuilder();

        // The int set is never empty after construction, so each boolean entry can safely start
        // with '_' without producing a leading separator. HashSet iteration order is unspecified,
        // but import matches entries by name, so order does not matter.
        boolean first = true;
        for(String key : ints) {
            if(!first) {
                result.append('_');
            } else {
                first = false;
            }
            result.append(serializeInt(key));
        }

        for(String key : booleans) {
            result.append('_');
            result.append(serializeBoolean(key));
        }

        return result.toString();
    }

    // Gzips the text and wraps its Base64 form in square brackets
    private String encode(String s) {
        try {
            // getBytes and the String constructor in decode both use the platform default charset.
            ByteArrayOutputStream os = new ByteArrayOutputStream(s.length());
            GZIPOutputStream gos = new GZIPOutputStream(os);
            gos.write(s.getBytes());
            gos.close();
            byte[] raw = os.toByteArray();

            os.close();

            return "[" + new String(Base64.encode(raw, Base64.NO_WRAP)) + "]";

        } catch(IOException iox) {
            iox.printStackTrace();
        }

        // Reached only on an IOException, in which case serialize also returns null.
        return null;
    }

    private String decode(String value) throws IOException {
        try {
            // The first and last characters are dropped as the brackets without checking them; a
            // string shorter than two characters throws and is rethrown as IOException.
            String inner = value.substring(1, value.length() - 1);
            ByteArrayInputStream is = new ByteArrayInputStream(Base64.decode(inner, Base64.NO_WRAP));
            GZIPInputStream gis = new GZIPInputStream(is);
            StringBuilder result = new StringBuilder();
            byte[] temp = new byte[32];

            while(true) {
                int read = gis.read(temp);
                if(read == -1) break;
                // Each chunk is turned into text separately, which is enough because serialized
                // text contains only ASCII names, digits and separators.
                String part = new String(temp, 0, read);
                result.append(part);
            }

            gis.close();
            is.close();

            return result.toString();

        } catch(Exception iox) {
            throw new IOException(iox);
        }
    }

    private String serializeInt(String key) {
        StringBuilder result = new StringBuilder();
        result.append(key.replace(COMMON_PREFIX, ""));
        result.append(":");
        // A key never stored exports as 0, just as a missing boolean below exports as "0".
        result.append(Integer.toString(prefs.getInt(key, 0)));
        return result.toString();
    }

    private String serializeBoolean(String key) {
        StringBuilder result = new StringBuilder();
        result.append(key.replace(COMMON_PREFIX, ""));
        result.append(":");
        result.append(prefs.getBoolean(key, false) ? "1" : "0");
        return result.toString();
    }
}
