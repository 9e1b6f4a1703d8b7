/*
 * Holds a row offset and a row count; each defaults to zero when not supplied.
 */
package com.syroZo;

class Limit {

	Limit() {
	}

	Limit(int start) {
		this.start=start;
	}

	Limit(int start, int count) {
		this.start=start;
		this.count=count;
	}

	int start=0;

	int count=0;
}
