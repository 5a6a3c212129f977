// Stand-in for TUIKit's com.tencent.qcloud.tim.uikit.component.photoview.PhotoViewActivity: shows one chat image full screen (the downloaded file in "image_data", else the URL of mCurrentOriginalImage); a tap closes it.
package com.tencent.qcloud.tim.uikit.component.photoview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.TIMImage;

public class PhotoViewActivity extends Activity {
    public static TIMImage mCurrentOriginalImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        String path = getIntent().getStringExtra("image_data");
        if (path == null && mCurrentOriginalImage != null) path = mCurrentOriginalImage.getUrl();
        Glide.with(this).load(path).into(imageView);
    }
}
