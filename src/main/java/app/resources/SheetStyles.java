/*
 * Holds the app's style resource ids in static fields, used for bottom sheets and dialogs, so code
 * can refer to them here.
 */
package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's style resource ids, each read from R. */
public abstract class SheetStyles {

  public static int bottomSheetDialogTheme = R.style.bottomSheetDialogTheme;
  public static int bottomSheetStyle = R.style.bottomSheetStyle;
  public static int bottomSheetTheme = R.style.bottomSheetTheme;
  public static int dialogTheme = R.style.dialogTheme;
  public static int SheetDialog = R.style.SheetDialog;
}
