/*
 * Download stage callbacks with empty default bodies, so subclasses override only the stages they
 * handle, such as success or failure.
 */
package com.zaltator.pupil.listener;

public class OnCommonDownloadListener {
	/** 开始下载 */
	public void onDownloadStart() {

	}

	/** 下载成功的回调 */
	public void onSuccess() {

	}

	/** 文件已经存在 */
	public void onExists() {

	}

	/** 文件没有更新，不需要下载的情况 */
	public void onRefreshNot() {

	}

	/** 文件下载失败 */
	public void onFailure() {

	}

	/** 下载完成 */
	public void onFinish() {

	}
}
