package com.quaretor.slark.service.mthird.update;

import com.quaretor.slark.service.core.appcenter.api.H5UpdateAppCallback;

//更新
public class UMPSlarkUpdateCallback  extends H5UpdateAppCallback {
}
