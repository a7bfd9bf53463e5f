/*
 * Loads a URI into a SimpleDraweeView through Fresco, asking the pipeline to resize the image to
 * full screen width by 140 design dp. The old controller is passed in so Fresco can reuse it
 * instead of building a fresh one.
 */
package com.cn.vallator.utils;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class WantDrawableUtils {

    public static void setSimpleDrawableImage(Uri uri,SimpleDraweeView simpleDraweeView){
        int width= WantLocalDisplay.SCREEN_WIDTH_PIXELS;
        int height= WantLocalDisplay.designedDP2px(140);
        ImageRequest request= ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width,height)).build();
        DraweeController controller= Fresco.newDraweeControllerBuilder()
                .setOldController(simpleDraweeView.getController())
                .setImageRequest(request)
                .build();
        simpleDraweeView.setController(controller);
    }
}
