package com.belvatro.security.plugin.ctdpad.feature.model;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one process-wide list of TaskEntry records in a static CopyOnWriteArrayList. Threads can
 * iterate it without locking while other threads add or remove entries.
 */
public class PendingUpgrades {

    /**
     * Iterators see a snapshot taken when they start. TaskEntry fields are public and mutable, so
     * an edit to one entry is visible to every holder of it.
     */
    public static CopyOnWriteArrayList<TaskEntry> items = new CopyOnWriteArrayList<TaskEntry>();

    public static class TaskEntry {

        public int type;
        public String name;
        public int progress;
        public String extra;
        public String id;
        public String path;

        public TaskEntry(String id, String name, String path, int type) {
            this.type = type;
            this.name = name;
            this.id = id;
            this.path = path;
            this.extra = "";
            this.progress = 0;
        }
    }
}
