/*
 * Stand-in for the native speech recognizer behind SpeechController; no recognizer model runs here.
 * Init reads the JSON config (sample_rate, vad_threshold); a recognition of a 16-bit PCM WAV at that
 * rate reports its duration and its voiced time (samples past the threshold) as JSON.
 */
package shadows;

import com.galnenix.ReactNativeBridge.SpeechController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SpeechController.class)
public class ShadowSpeechController {
    private static JSONObject config;

    @Implementation
    protected static void nativeinit(String amodlePath, String configPath) {
        try {
            config = new JSONObject(new String(Files.readAllBytes(Paths.get(configPath)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalArgumentException("cannot read speech config " + configPath);
        }
    }

    @Implementation
    protected static String nativerecognizer(String wavPath, String amodle) {
        JSONObject result = new JSONObject();
        try {
            Wav wav = config == null ? null : Wav.read(new File(wavPath));
            int rate = config == null ? 0 : config.optInt("sample_rate", 16000);
            if (wav == null || !wav.isPcm16() || wav.rate != rate) {
                return result.put("error", config == null ? "not initialised" : "not a 16-bit PCM WAV at " + rate + " Hz").toString();
            }
            int threshold = config.optInt("vad_threshold", 500);
            int samples = wav.dataLen / 2;
            int voiced = 0;
            for (int i = 0; i < samples; i++) {
                if (Math.abs(wav.sample(i)) > threshold) {
                    voiced++;
                }
            }
            return result.put("model", amodle).put("duration_ms", wav.durationMs())
                    .put("voiced_ms", voiced * 1000L / (rate * wav.channels)).toString();
        } catch (IOException | JSONException e) {
            return "{\"error\":\"cannot read " + wavPath + "\"}";
        }
    }
}
