package app.resources;

import com.tech.gm.pegasusdriver.R;

public abstract class LayoutIds {
    public static int fragmentContainer = R.layout.fragment_container;
}
