package com.xiaomi.gamecenter.sdk;

interface IServiceCallback {
}
