package com.pelmetor.filemanager.main;

import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import com.pelmetor.filemanager.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchH1Test {
    @Test
    public void t() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new java.io.File(Environment.getExternalStorageDirectory(), "a.txt").createNewFile();
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class).setup().get();
        a.findViewById(R.id.ibtStorage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.lvFiles);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("SCRATCH count=" + list.getAdapter().getCount() + " children=" + list.getChildCount() + " h=" + list.getHeight() + " first=" + list.getFirstVisiblePosition() + " vis=" + list.isShown());
        View p = list; while (p.getParent() instanceof View) { p = (View) p.getParent(); System.out.println("SCRATCH parent " + p.getClass().getSimpleName() + " h=" + p.getHeight() + " w=" + p.getWidth()); }
    }
}
