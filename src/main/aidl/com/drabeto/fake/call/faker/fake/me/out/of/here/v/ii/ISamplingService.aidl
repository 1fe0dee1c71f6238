package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

/** What Main asks of the shake detection service through its binder. */
interface ISamplingService {
	void setCallback(IBinder binder);
	void removeCallback();
	void stopSampling();
}
