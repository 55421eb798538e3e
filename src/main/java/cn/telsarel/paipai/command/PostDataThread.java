/*
 * A thread whose run calls PostDataCmd.postData once.
 */
package cn.telsarel.paipai.command;

class PostDataThread extends Thread {
	final PostDataCmd cmd;

	PostDataThread(PostDataCmd cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run() {
		cmd.postData();
	}
}
