package app.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.resources.ResourceIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentContainerBindingTest {
    @Test
    public void bindsTheContainerOfItsLayoutAndNamesAMissingOne() {
        Context context = RuntimeEnvironment.getApplication();
        FragmentContainerBinding binding = FragmentContainerBinding.inflate(LayoutInflater.from(context));
        assertEquals(ResourceIds.fragmentContainer, binding.fragmentContainer.getId());
        assertSame(binding.getRoot(), binding.fragmentContainer.getParent());

        NullPointerException missing = assertThrows(NullPointerException.class, () -> FragmentContainerBinding.bind(new FrameLayout(context)));
        assertEquals("Missing required view with ID: com.tech.gm.pegasusdriver:id/fragmentContainer", missing.getMessage());
    }
}
