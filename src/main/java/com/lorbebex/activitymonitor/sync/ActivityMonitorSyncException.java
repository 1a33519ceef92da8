/*
 * An unchecked exception for a failed database import. It keeps the original cause, a fixed
 * message, and the source and target file lengths measured when the copy failed.
 */
package com.lorbebex.activitymonitor.sync;

public class ActivityMonitorSyncException extends RuntimeException {
	private long sourceFileLength;
	private long targetFileLength;
	
	public ActivityMonitorSyncException(Throwable throwable, long sourceFileLength, long targetFileLength) {
		super("Couldn't import activity monitor database", throwable);
		
		this.sourceFileLength = sourceFileLength;
		this.targetFileLength = targetFileLength;
	}

	public long getSourceFileLength() {
		return sourceFileLength;
	}

	public long getTargetFileLength() {
		return targetFileLength;
	}	
}
