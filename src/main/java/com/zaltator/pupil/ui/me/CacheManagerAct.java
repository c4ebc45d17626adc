/*
 * Clears the cache: tapping the single row asks for confirmation in a dialog, and on OK it shows a
 * progress indicator while a background task deletes the cache unzip folder, then shows a toast
 * and hides the progress.
 */
package com.zaltator.pupil.ui.me;

import android.os.Bundle;
import android.view.View;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.FileDirUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.FileUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.ThreadUtils;
import com.zaltator.pupil.utils.UIUtils;

/**
 * 清理缓存
 */
public class CacheManagerAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cache_manager);

        SystemBarUtils.getInstance().setStatusBarLightMode(this);

        initView();
    }

    private void initView(){
        initTopBarView("", getString(R.string.str_cache_manager), "");
        findViewById(R.id.rl_set_all).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                tipDlg();
            }
        });

    }

    /**
     * Only the OK button has a listener here; cancel does no work.
     */
    private void tipDlg(){
        DialogUtils.showOkCancelDlg(this, null, getString(R.string.str_clear_cache_title), getString(R.string.str_btn_clear)
                , getString(R.string.str_cancle), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSetAll();
                    }
                });
    }

    private void deleteSetAll(){
        FileLogUtils.i(LOG_TAG, "deleteSetAll");

        // The progress shown here is hidden by the background task once deletion is done.
        showLoadProgress(getString(R.string.str_dealing));

        // 执行异步操作
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFolder(FileDirUtils.getCacheUnZipDir(), false);

                UIUtils.showShortToast(R.string.str_cleared);

                hidenLoadProgress();
            }
        });
    }
}
