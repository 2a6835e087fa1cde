package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.example.raccoon.dialogwidget.appwidget.ImageWidget;
import com.example.raccoon.dialogwidget.ui.activity_config.ImageConfigActivity;
import com.example.raccoon.dialogwidget.util.FileStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageWidgetTest {

    @Test
    public void pictureCroppedInTheChainShowsInEitherScaleType() throws Exception {
        Gallery.addPicture("Pictures", "red.png", Color.RED);
        int id = WidgetHost.place(ImageWidget.class);
        assertEquals(View.VISIBLE, WidgetHost.view(id).findViewById(R.id.init_tv).getVisibility());

        ImageConfigActivity screen = Screens.config(id, ImageConfigActivity.class);
        screen.findViewById(R.id.choose_btn).performClick();
        assertEquals(FileStore.getFilePath(id), Gallery.pick(screen));
        ((RadioGroup) screen.findViewById(R.id.scale_type_rg)).check(R.id.fit_xy_rb);
        Screens.save(screen);

        View widget = WidgetHost.view(id);
        assertEquals(View.GONE, widget.findViewById(R.id.init_tv).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.center_inside_img).getVisibility());
        Bitmap picture = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.fit_xy_img)).getDrawable()).getBitmap();
        assertEquals(200, picture.getHeight());
        assertEquals(Color.RED, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));

        ((RadioGroup) screen.findViewById(R.id.scale_type_rg)).check(R.id.center_inside_rb);
        Screens.save(screen);

        widget = WidgetHost.view(id);
        assertEquals(View.GONE, widget.findViewById(R.id.fit_xy_img).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.center_inside_img).getVisibility());
        assertEquals(200, ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.center_inside_img)).getDrawable()).getBitmap().getHeight());
    }
}
