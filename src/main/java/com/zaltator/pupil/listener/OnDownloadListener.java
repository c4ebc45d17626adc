/*
 * Implements DownloadFileHelper.DownloadFileListener with empty methods and adds an onStart hook,
 * so subclasses override only what they need, for example progress given as bytes read out of
 * content length.
 */
package com.zaltator.pupil.listener;

import com.zaltator.pupil.request.downloadfile.DownloadFileHelper;

public class OnDownloadListener implements DownloadFileHelper.DownloadFileListener {

	public void onStart() {

	}

	@Override
	public void onFailure(String errMsg) {

	}

	@Override
	public void onResponse(String mLastMsg) {

	}

	@Override
	public void onProgress(long bytesRead, long contentLength) {

	}

}
