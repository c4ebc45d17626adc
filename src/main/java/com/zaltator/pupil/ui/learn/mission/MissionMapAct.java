/*
 * Shows one unit's mission route map: a local HTML page from the common files directory is loaded
 * into a custom WebView and given map data built from the unit's set list, which is fetched from
 * the server. The unit id, name and index come from the launching Intent, and nothing is set up
 * unless an id is present. When the set list arrives it is stored, turned into map data through
 * MissionUtils, and handed to the page once the page has finished loading. Taps on map items come
 * back from the page as JSON and are matched to a set by id. A match opens an exam or answer
 * screen or shows a lock or empty dialog, and a non-zero result from those screens reloads the
 * map.
 */
package com.zaltator.pupil.ui.learn.mission;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnCommonDownloadListener;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.bean.MissionMapBean;
import com.zaltator.pupil.model.event.SendUseTimeEvent;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.resource.SetListRequest;
import com.zaltator.pupil.request.resource.SetListRes;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.member.MemberCenterAct;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.DownloadCommonUtils;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileDirUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.JsonUtils;
import com.zaltator.pupil.utils.MissionUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.webview.MissionMapWebView;

import java.io.File;
import java.util.List;

public class MissionMapAct  extends BaseActivity {

    //webview
    private MissionMapWebView mWebView;

    // 单元id
    private String mUnitId;
    /**
     * Shown as the title and passed with the unit id to EtsUtils.setBookUnitInfo each time the map
     * is refreshed.
     */
    private String mUnitName;
    // title
    private TextView mTvTitle;

    // 任务设置
    private SetListRes mSetListRes;

    // 索引
    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mission_map);
        SystemBarUtils.getInstance().setFullScreenMode(this);
        initIntent();
        // Without a unit id, initView and initData never run, so the inflated layout stays inert
        // and even the back arrow has no listener.
        if(!StringUtils.strEmpty(mUnitId)){
            initView();
            initData();
        }
    }

    /**
     * 获取到传过来的数据
     */
    private void initIntent(){
        Intent intent = getIntent();
        if(intent != null){
            mUnitId = intent.getStringExtra("key_mission_unit_id");
            mUnitName = intent.getStringExtra("key_mission_unit_name");
            // Defaults to 0 when the extra is absent; it is later passed with the set list to
            // MissionUtils.getMissionMapData to build the page data.
            mIndex = intent.getIntExtra("key_mission_unit_index",0);
        }
        FileLogUtils.i(LOG_TAG,"mUnitId = " + mUnitId + " ， mUnitName = " + mUnitName + " , mIndex = " + mIndex);
    }

    private void initView(){
        initDuckFailView();
        initDuckLoadView();
        ImageView mIvBack = (ImageView) findViewById(R.id.iv_back);
        mWebView = (MissionMapWebView) findViewById(R.id.webview);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvBack.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String viewName) {
                back();
            }
        });
        // Tapping the failure layout retries through reLoading, which can download the common
        // files before fetching the set list.
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String viewName) {
                reLoading();
            }
        });
        // The page reports each tapped item as a JSON string, which mapItemClick parses.
        mWebView.setListener(new MissionMapWebView.MissionMapListener() {
            @Override
            public void mapClick(String data) {
                mapItemClick(data);
            }
        });
    }

    @Override
    public void back() {
        // -1 is Activity.RESULT_OK.
        setResult(-1);
        finish();
    }

    private void initData(){
        mTvTitle.setText(mUnitName);
        // The map HTML must exist before the set list is requested; if it is missing, only the
        // failure view is shown, and reLoading handles the download on retry.
        if(!getMapFile().exists()){
            showDuckLoadFailView();
        }else{
            showDuckLoadView();
            hideDuckLoadFialView();
            getSetData();
        }
    }

    /**
     * 重新加载路线图
     */
    private void reLoading(){
        // Continues only when UIUtils.showNetErrorToast() returns false; otherwise the views are
        // left as they are.
        if(!UIUtils.showNetErrorToast()){
            showDuckLoadView();
            hideDuckLoadFialView();
            // 检测路线图文件是否存在，如果不存在重新下载
            if(!getMapFile().exists()){
                // 去下载公共文件
                DownloadCommonUtils.getInstance().checkCommonFile(this, new OnCommonDownloadListener() {
                    @Override
                    public void onFinish() {
                        // onFinish carries no success flag, so the file is checked again on the UI
                        // thread; if it is still missing, the loader is hidden and the failure
                        // view returns.
                        UIUtils.runUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!getMapFile().exists()){
                                    hideDelayDuckLoadView(0, 0, null);
                                    showDuckLoadFailView();
                                }else{
                                    getSetData();
                                }
                            }
                        });

                    }
                });
            }else{
                getSetData();
            }
        }
    }

    /**
     * 获取套题数据
     */
    private void getSetData(){
        // The response is kept in mSetListRes because later map taps and use-time events read and
        // update that same list.
        SetListRequest setListRequest = new SetListRequest(this);
        setListRequest.setUnitId(mUnitId);
        setListRequest.setUiDataListener(new UIDataListener<SetListRes>() {
            @Override
            public void onSuccess(final SetListRes data) {
                mSetListRes = data;
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The stored index and the set list are combined into the string the page
                        // receives; the loading view is hidden only after flushView has started
                        // the page load.
                        flushView(MissionUtils.getInstance().getMissionMapData(mIndex,data.getSet()));
                        hideDelayDuckLoadView(0, 0, null);
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // On error the loader gives way to the failure view, so the user can retry through
                // reLoading.
                UIUtils.showShortToast(errorMsg);
                hideDelayDuckLoadView(0, 0, null);
                showDuckLoadFailView();
            }
        });
        setListRequest.sendPostRequest();
    }

    /**
     * 刷新webview
     */
    private void flushView(final String mapData){
        // 设置当前的书本单元名称等信息
        EtsUtils.setBookUnitInfo(mUnitId,mUnitName);
        // The file is checked again here; if it is missing, the failure view is shown, and
        // getSetData's callback hides the loader right afterwards.
        File file = getMapFile();
        if(!file.exists()){
            FileLogUtils.i(LOG_TAG,"flushView subject file don't exist");
            showDuckLoadFailView();
        }else{
            mWebView.loadHtmlFile(file);
            // mapData is pushed only in onPageFinished, so the page has loaded before it receives
            // the data; each flushView installs a new client holding its own mapData.
            mWebView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    FileLogUtils.i(LOG_TAG,"flushView mapData = " + mapData);
                    mWebView.setData(mapData);
                }
            });
        }
    }

    /**
     * 获取路线图的html界面
     * @return 路线图html文件
     */
    private File getMapFile(){
        // This single fixed path is what initData, reLoading and flushView all test before
        // loading.
        return new File(FileDirUtils.getCommonDir(),"subject-map.html");
    }

    /**
     * 路线图点击事件
     * @param mapData 点击项的json数据
     */
    private void mapItemClick(String mapData){
        FileLogUtils.i(LOG_TAG,"mapItemClick mapData = " + mapData);
        // If parsing yields null, the tap is silently ignored.
        MissionMapBean mapBean = (MissionMapBean) JsonUtils.fromJson(mapData,MissionMapBean.class);
        if(mapBean != null){
            int useTime = 0;
            // 当前须要跳转的套题
            SetListRes.SetBean setBean = null;
            // 是否是最后一个
            boolean isLastOne = false;
            // 获取对象的套题数据，用当前套题
            if(mSetListRes != null){
                List<SetListRes.SetBean> data = mSetListRes.getSet();
                int count = data.size();
                for(int i = 0 ; i < count;i++){
                    SetListRes.SetBean item = data.get(i);
                    // The map id is turned into a string by concatenation, so id 12 matches a set
                    // whose id is "12"; isLastOne is true only for the final element, e.g. index 4
                    // of 5 sets.
                    if(TextUtils.equals(item.getId(),mapBean.getId() + "")){
                        setBean = item;
                        if(i == count -1){
                            isLastOne = true;
                        }else{
                            isLastOne = false;
                        }
                        break;
                    }
                }
            }
            // This branch is also taken when the set list has not loaded yet, since no match is
            // possible then.
            if(setBean == null){
                FileLogUtils.i(LOG_TAG,"mapItemClick selectBean == null");
            }else{
                // 这边获取数据
                if(setBean.getScore() != null){
                    // useTime stays 0 for a set with no score.
                    useTime = setBean.getScore().getUseTime();
                }
                // 是否跳转到测试页面
                if(mapBean.isJumpExamAct()){
                    Intent intent = new Intent(this,MissionExamAct.class);
                    intent.putExtra("key_mission_set_id",setBean.getId());
                    intent.putExtra("key_mission_use_time",useTime);
                    intent.putExtra("key_mission_jump_from",EtsConstant.KEY_MISSION_FROM_MAP);
                    intent.putExtra("key_mission_exam_type",EtsConstant.KEY_MISSION_EXAM_PRACTICE_START);
                    intent.putExtra("key_mission_last_one",isLastOne);
                    // Request code 0 is not checked on return; onActivityResult reacts only to the
                    // result code.
                    startActivityForResult(intent,0);
                }else if(mapBean.isJumpAnswerAct()){ // 是否跳转到听说答题页面
                    Intent intent = new Intent(this,MissionAnswerAct.class);
                    intent.putExtra("key_mission_set_id",setBean.getId());
                    intent.putExtra("key_mission_use_time",useTime);
                    intent.putExtra("key_mission_jump_from",EtsConstant.KEY_MISSION_FROM_MAP);
                    intent.putExtra("key_mission_last_one",isLastOne);
                    startActivityForResult(intent,0);
                }else if(mapBean.isLockExpire()){  // 是否锁定
                    // Expired VIP users see tip3 and others see tip4; either way, the button opens
                    // the member center.
                    boolean b = EtsApplication.userInfo.isVipExpired();
                    DialogUtils.showOkDialog(this,b ? getString(R.string.str_map_tip3) : getString(R.string.str_map_tip4),
                            getString(R.string.str_jump_vip_center),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 跳转到会员中心
                                    jumpMemberCenterAct();
                                }
                            },null
                    );
                }else if (mapBean.isLock()){
                    // An informational dialog whose single button takes no further action.
                    DialogUtils.showOkDialog(this,getString(R.string.str_map_tip1),getString(R.string.str_know),null);
                }else if(mapBean.isEmptyQuestion()){
                    DialogUtils.showOkDialog(this,getString(R.string.str_map_tip2),getString(R.string.str_know),null);
                }
            }

        }
    }

    private void jumpMemberCenterAct(){
        // 跳转到会员中心
        Intent intent = new Intent(this, MemberCenterAct.class);
        startActivity(intent);
    }

    /**
     * 使用事件拿到当前的用时时间等信息
     * @param sendUseTimeEvent 传递时间事件
     */
    public void onEventMainThread(SendUseTimeEvent sendUseTimeEvent){
        try {
            // The matching set's score use time is updated in the stored list, so the next tap on
            // that set passes the new value; sets without a score are skipped, and any exception,
            // such as no list loaded yet, is printed and ignored.
            List<SetListRes.SetBean> setBeanList = mSetListRes.getSet();
            for(SetListRes.SetBean bean : setBeanList){
                // 在这边直接添加练习的时间
                if(TextUtils.equals(bean.getId(),sendUseTimeEvent.getSetId()) && bean.getScore() != null){
                    bean.getScore().setUseTime(sendUseTimeEvent.getUseTime());
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-zero result, e.g. RESULT_OK (-1), reruns initData, which re-checks the map file
        // and fetches the set list again; RESULT_CANCELED (0) leaves the map as it is.
        if(resultCode != 0){
            initData();
        }
    }
}
