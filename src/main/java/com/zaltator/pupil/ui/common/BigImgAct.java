/*
 * Shows one image file from local storage so that it fills the screen. The caller passes the file
 * path in the BIG_IMG_PATH extra, and initIntent reads it into mBigImgPath. initView closes the
 * screen at once if the path is empty or names no existing file. Otherwise it decodes the file
 * into the view, and a tap on the image closes the screen.
 */
package com.zaltator.pupil.ui.common;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zaltator.pupil.R;
import com.zaltator.pupil.ui.main.BaseSimpleAct;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.widget.MatchScreenImageView;

import java.io.File;

/**
 * 大图展示图片。
 */
public class BigImgAct extends BaseSimpleAct {
    public static final String BIG_IMG_PATH = "big_img_path";

    private String mBigImgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_big_img);
        initIntent();
        initView();
    }

    private void initIntent() {
        Intent intent = getIntent();
        mBigImgPath = intent.getStringExtra(BIG_IMG_PATH);
    }

    private void initView() {
        final MatchScreenImageView mCropImageView = (MatchScreenImageView) findViewById(R.id.civ_big_img);
        //内置屏幕的最小宽度
        int width = DisplayUtils.getDisplayWidth();
        mCropImageView.setmMinWidth(width);

        if (StringUtils.strEmpty(mBigImgPath)) {
            finish();
            return;
        }

        File file = new File(mBigImgPath);
        if (!file.exists()) {
            finish();
            return;
        }

        // Decodes the whole file at full size. If decoding fails, decodeFile returns null and the
        // view is given null.
        mCropImageView.setImageBitmap(BitmapFactory.decodeFile(mBigImgPath));
        mCropImageView.setViewClickListener(new MatchScreenImageView.ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });
    }
}
