package com.belroria.carinternet.bean;

import android.content.Intent;

/**
 * 正在运行的service：包名、类名（短类名，如 ".service.ObdService"）和用于停止它的Intent
 */
public class RunSericeModel {

	private String pkgName;
	private String serviceName;
	private Intent intent;

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}
