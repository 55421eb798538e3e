/*
 * Per-segment download status, with each constant holding an int code.
 */
package cn.telsarel.paipai.update;

enum DownloadState{
	SUCCESSED(1),
	FAILED(-1),
	BLANK(0);
	
	DownloadState(int value){
		this.value = value;
	}
	
	private final int value;
}
