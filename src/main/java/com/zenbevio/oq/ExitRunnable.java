/*
 * When run, ends the whole process with exit status 0.
 */
package com.zenbevio.oq;

final class ExitRunnable implements Runnable {

	@Override
	public void run() {
		System.exit(0);
	}

}
