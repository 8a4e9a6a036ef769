package com.xiaomi.gamecenter.sdk.entry;

parcelable MiAppInfo;
