package com.zaltator.pupil.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.zaltator.pupil.utils.FileLogUtils;

/**
 * Shows resource/common/subject-map.html. The page gets the map data through its function
 * setMapData(list) and reports a tapped set through window.missionMap.mapClick(json).
 */
public class MissionMapWebView extends BaseWebView {
    /** The bridge object's name in the page. */
    public static final String JS_BRIDGE_NAME = "missionMap";
    /** The page's function that takes the map data. */
    public static final String JS_SET_DATA = "setMapData";

    private MissionMapListener mMissionMapListener;

    public MissionMapWebView(Context context) {
        this(context, null);
    }

    public MissionMapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new MapInteract(), JS_BRIDGE_NAME);
    }

    public void setListener(MissionMapListener listener) {
        mMissionMapListener = listener;
    }

    /**
     * Hands the map data (a JSON array of MissionMapBean) to the page.
     */
    public void setData(String json) {
        invokeJs(JS_SET_DATA, json);
    }

    public interface MissionMapListener {
        void mapClick(String json);
    }

    /**
     * Called by the page on a WebView thread; the listener runs on the UI thread.
     */
    public class MapInteract {
        @JavascriptInterface
        public void mapClick(final String json) {
            FileLogUtils.i(LOG_TAG, "mapClick " + json);
            post(new Runnable() {
                @Override
                public void run() {
                    if (mMissionMapListener != null) {
                        mMissionMapListener.mapClick(json);
                    }
                }
            });
        }
    }
}
