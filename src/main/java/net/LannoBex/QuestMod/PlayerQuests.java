/*
 * Holds one player's quest state: quest ids that can be claimed, completed ids, ids the player has
 * already been told about, and per-objective progress counters keyed as "questId:item". The
 * copying constructor takes its own copies of the given collections. The getters hand out the live
 * collections, which ModEvents and ModCommands read and change in place.
 */
package net.LannoBex.QuestMod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PlayerQuests {
    private final HashSet<String> claimableQuests;
    private final HashSet<String> completedQuests;
    // Zadania, o których poinformowano już gracza.
    private final HashSet<String> notifiedQuests;
    // Postęp celów (np. liczba zniszczonych bloków), klucz "idZadania:przedmiot".
    private final Map<String, Integer> progressCounters;

    /**
     * A new player starts with all four collections empty.
     */
    public PlayerQuests() {
        this.claimableQuests = new HashSet<>();
        this.completedQuests = new HashSet<>();
        this.notifiedQuests = new HashSet<>();
        this.progressCounters = new HashMap<>();
    }

    /**
     * Each argument is copied, so later changes to the caller's sets or map do not reach this
     * object. A null argument makes the copy constructor throw.
     */
    public PlayerQuests(Set<String> claimable, Set<String> completed, Set<String> notified, Map<String, Integer> progress) {
        this.claimableQuests = new HashSet<>(claimable);
        this.completedQuests = new HashSet<>(completed);
        this.notifiedQuests = new HashSet<>(notified);
        this.progressCounters = new HashMap<>(progress);
    }

    /**
     * Callers receive the live sets and modify them directly.
     */
    public HashSet<String> getClaimableQuests() { return this.claimableQuests; }
    public HashSet<String> getCompletedQuests() { return this.completedQuests; }
    public HashSet<String> getNotifiedQuests() { return this.notifiedQuests; }
    public Map<String, Integer> getProgressCounters() { return this.progressCounters; }
}
