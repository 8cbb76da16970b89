package net.LannoBex.QuestMod.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Client-side state held in static fields and shared across screens; nothing here resets it.
 */
public class ClientQuestData {
    public static boolean isEditModeEnabled = false;
    public static String lastSelectedChapterId = null;
    public static boolean moveButtonMode = false;
    public static boolean openedFromInventory = false;
    public static Set<String> claimableQuests = new HashSet<>();
    public static Set<String> completedQuests = new HashSet<>();

    /**
     * Flaga ustawiana na `true` tuż przed wysłaniem prośby o otwarcie GUI przyciskiem z ekwipunku.
     */
    public static boolean ignoreFirstDrag = false;

    // Zapamiętany stan kamery dla każdego rozdziału
    public record CameraState(double camX, double camY, float zoom) {}
    /**
     * Keyed by chapter id, so each chapter restores its own pan and zoom.
     */
    public static final Map<String, CameraState> chapterCameraStates = new HashMap<>();
}
