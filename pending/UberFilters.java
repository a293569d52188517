package com.tech.gm.pegasusdriver.uber;

/* TEMPORARY, issue 6 only: stands in for the class that issue 5 brings into the build, so that
 * General / the option screens compile and their tests run in this worktree. Delete the whole
 * pending/ folder and its <source>pending</source> line in pom.xml when merging. */
public class UberFilters extends android.app.Activity {
}
