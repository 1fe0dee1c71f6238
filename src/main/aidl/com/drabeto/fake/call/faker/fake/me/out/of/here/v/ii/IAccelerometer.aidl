package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

/** The callback through which the shake detection service reports each counted shake. */
interface IAccelerometer {
	void shake(boolean shaked, int x);
}
