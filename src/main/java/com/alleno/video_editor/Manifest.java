/*
 * Holds a single permission name as a string constant in a nested class.
 */
package com.alleno.video_editor;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.alleno.video_editor.permission.C2D_MESSAGE";
  }
}
