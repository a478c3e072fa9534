// Stand-in for the device's media scanner: reads a media file's length, frame size and rotation
// with the machine's ffprobe (Debian package ffmpeg). Used by the host stand-ins in this folder.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public final class Ffprobe {

    private Ffprobe() {
    }

    /**
     * Keys: duration (ms), width, height, rotation, hasVideo, hasAudio; null when the file is
     * missing or ffprobe cannot read it.
     */
    public static Map<String, String> probe(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Map<String, String> info = new HashMap<>();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:stream=codec_type,width,height:stream_tags=rotate:stream_side_data=rotation",
                    "-of", "default=nw=1", path).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (eq < 0) continue;
                    String key = line.substring(0, eq), value = line.substring(eq + 1);
                    if (key.equals("codec_type")) {
                        info.put(value.equals("video") ? "hasVideo" : "hasAudio", "yes");
                    } else if (key.equals("duration") && !value.equals("N/A")) {
                        info.put("duration", String.valueOf(Math.round(Double.parseDouble(value) * 1000)));
                    } else if ((key.equals("width") || key.equals("height")) && !info.containsKey(key)) {
                        info.put(key, value);
                    } else if (key.equals("TAG:rotate") || key.equals("rotation")) {
                        // side data gives the display matrix's angle, counter-clockwise
                        int degrees = Integer.parseInt(value.trim());
                        info.put("rotation", String.valueOf(key.equals("rotation") ? (360 - degrees) % 360 : degrees));
                    }
                }
            }
            if (process.waitFor() != 0 || !info.containsKey("duration")) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return info;
    }
}
