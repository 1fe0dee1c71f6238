package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
