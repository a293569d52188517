// Stand-in for the flask colour picker library, which the registry does not serve.
package com.flask.colorpicker;

/** Told each colour that the user touches in the picker. */
public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
