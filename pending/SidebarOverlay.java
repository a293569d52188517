package com.tech.gm.pegasusdriver.overlay;

/* TEMPORARY, issue 5 only: stands in for the class that issue 4 brings into the build, so that
 * LyftFilters compiles and its tests run in this worktree. Delete the whole pending/ folder and
 * its <source>pending</source> line in pom.xml when merging. */
public class SidebarOverlay extends android.app.Service {
    public android.os.IBinder onBind(android.content.Intent intent) { return null; }
}
