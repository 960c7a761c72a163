/*
 * Stand-in for the Cocos2d-x engine's native side of CocosController: the engine's run, pause and
 * room state, its app and test modes, the log upload, and file lookup in the engine's writable path.
 */
package shadows;

import com.galnenix.ReactNativeBridge.CocosController;
import com.galnenix.RoomService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CocosController.class)
public class ShadowCocosController {
    public static int restarts;
    public static boolean paused;
    public static boolean inRoom;
    public static boolean portrait;
    private static boolean testMode;
    private static String appMode = "";

    @Implementation
    protected static void pauseCocos() {
        paused = true;
    }

    @Implementation
    protected static void startCocos() {
        restarts++;
        paused = false;
    }

    @Implementation
    protected static void enterRoom(boolean isPortrait) {
        inRoom = true;
        portrait = isPortrait;
        paused = false;
    }

    @Implementation
    protected static void leaveRoom() {
        inRoom = false;
    }

    /** A relative name is looked up in the writable path; a name that is no file gives "". */
    @Implementation
    protected static String getFullPathForFileName(String fileName) {
        File file = find(fileName);
        return file == null ? "" : file.getAbsolutePath();
    }

    @Implementation
    protected static String getFileData(String fileName) {
        File file = find(fileName);
        try {
            return file == null ? "" : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static File find(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        File file = new File(fileName);
        String root = Cocos2dxHelper.getCocos2dxWritablePath();
        if (!file.isAbsolute()) {
            file = root == null ? null : new File(root, fileName);
        }
        return file != null && file.isFile() ? file : null;
    }

    @Implementation
    protected static void loadAppMode(String mode) {
        appMode = mode;
    }

    /** Logs are uploaded under the RTC user id: 0 when one is set, -1 without one. */
    @Implementation
    protected static int LogUploadFunc() {
        return RoomService.GetConfigArgs("userId").isEmpty() ? -1 : 0;
    }

    @Implementation
    protected static boolean nativeInTestMode() {
        return testMode;
    }

    @Implementation
    protected static void nativeSetTestMode(boolean test) {
        testMode = test;
    }

    /** 0 when the mode is set, -1 for an empty one. */
    @Implementation
    protected static int nativeSetAppMode(String mode) {
        if (mode == null || mode.isEmpty()) {
            return -1;
        }
        appMode = mode;
        return 0;
    }

    @Implementation
    protected static String nativeGetAppMode() {
        return appMode;
    }
}
