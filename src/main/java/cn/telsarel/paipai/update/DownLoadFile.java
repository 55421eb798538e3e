/*
 * Downloads one URL into a local file with several threads, each fetching a byte range. run asks
 * the server for the length, following redirects, then splits it into equal segments and starts
 * one DownLoadFileThread per segment, all writing into one .tmp file. Segment threads report
 * through the listener callbacks; once every segment has succeeded, the .tmp file takes the target
 * name and the outer listener is told. getProgress is polled from outside to sum the bytes written
 * and derive speed and percentage.
 */
package cn.telsarel.paipai.update;

import cn.telsarel.paipai.utils.Logger;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadFile extends Thread implements DownLoadFileThread.DownloadFileListener{
	
	public interface DownLoadListener {

		void onDownloadComplete(String filePath);

		void onDownloadFailed();

	}
	
	public static final String TAG = DownLoadFile.class.getSimpleName();
	
	private String url;//目标地址
	private String filePath;//文件本地保存路径
	int threadCount;//线程总数
	int[] startOffsets;
	int[] endOffsets;
	String message = new String();
	int totalSize;//目标文件长度
	public static int maxRedirects = 14;
	
	
	//获取文件大小
	private int fetchFileLength(String fileUrl) {
		// 初始化file_length，默认为不可知长度
		int fileLength = -1;
		String innerUrl = fileUrl;
		HttpURLConnection connection= null;
		
		try{  
	        int retries = 15;
	        URL url;
	   
	        // A redirect loops again without spending a retry, up to maxRedirects counted across
	        // all calls on this object; other codes short of success, or a redirect past the
	        // limit, cost one of 15 retries. Codes of 400 or more return -2.
	        while (retries>0){  
	        	if (connection != null)
	        		connection.disconnect();
	        	url = new URL(innerUrl);//创建url对象 
			
				connection = (HttpURLConnection)url.openConnection();  
		          
		        // 获取响应状态码  
		        int responseCode = connection.getResponseCode();  
		          
		        // 请求发生错误，返回  
		        if (responseCode >= 400){  
		            System.out.println("Web服务器响应错误");
		            return -2;
		        } 
		          
		        // 请求发生了重定向  
		        else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {  
		            // 请求重定向的次数不超过maxRedirects  
		            if (redirectCount < maxRedirects) {  
		                redirectCount++;  
		                innerUrl = connection.getHeaderField("Location");  
		                continue;  
		            }  
		        }  
		          
		        // 请求返回正确的响应  
		        else if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {  
		            break;  
		        }  
		          
		        retries--;  
	        }  
			fileLength = connection.getContentLength();  
			// A negative Content-Length means the server sent none, so the bytes currently
			// available from the stream are used instead.
			if (fileLength < 0) {
				InputStream is = connection.getInputStream();
				fileLength = is.available();
				is.close();
				connection.disconnect();				
			}
			
			
		}catch(Exception ex){
			Logger.log(TAG, "获取文件长度出错："+ex.toString());
		}finally{
			if (connection != null)
				connection.disconnect();
		}
		
		return fileLength;
		
	}	
		
	// 已重定向次数  
    int redirectCount = 0;  
 
    
	public void cancel(){
		if(threads != null){
			for(DownLoadFileThread td : threads){
				if(td != null){
					td.cancel();
				}
			}
		}
	}
    	
	DownLoadFileThread[] threads;
	
	@Override
	public synchronized void onSegmentComplete(int index) {
		segmentStates[index] = DownloadState.SUCCESSED;
	
		boolean complete = true;
		for(DownloadState state : segmentStates){
			if(state == DownloadState.FAILED || state == DownloadState.BLANK){
				complete = false;
				break;
			}
		}
		
		if(complete){
			Logger.log(TAG, "所有线程统统下载完毕的\u5676或");
			new File(filePath+".tmp").renameTo(new File(filePath));
			listener.onDownloadComplete(filePath);
		}
	}
	
	DownLoadListener listener;

	public void setListener(DownLoadListener listener) {
		this.listener = listener;
	}
	
	long lastTime;
	int downloadedBytes = 0;
	float speed = 0.0f;
	public int getProgress() {
		int total = 0;
		if(threads != null){
			for(DownLoadFileThread td : threads){
				if(td != null){
					total += td.getDownloaded();
				}
			}
		}
		
		// Speed is the bytes gained since the previous call divided by the elapsed time: 51200
		// more bytes over 500 ms gives 102400 bytes per second.
		long beginTime = lastTime;
		lastTime = System.currentTimeMillis();
		
		int beginByte = downloadedBytes;
		downloadedBytes = total;
		if(lastTime > beginTime){
			speed = (downloadedBytes - beginByte)*1000L/(lastTime - beginTime);
		}
				
		if(totalSize > 0){
			// The long cast keeps total*100 from overflowing int for files over about 21 MB;
			// 5000000 of 20000000 bytes gives 25.
			return (int)((long)total *100/ totalSize);
		}else{
			return 0;
		}
	}
	@Override
	public synchronized void onSegmentFailed(int index) {
		listener.onDownloadFailed();
	}

	public int getDownloadedBytes() {
		return downloadedBytes;
	}
	public float getSpeed() {
		return speed;
	}
	public int getTotalSize() {
		return totalSize;
	}

	public DownLoadFile(String url,String filePath,int threadCount) {
		this.url = url;
		this.filePath = filePath;
		
		this.threadCount = threadCount;
	
		
		startOffsets = new int[threadCount];
		endOffsets = new int[threadCount];
		
		segmentStates = new DownloadState[threadCount];
		for(int i=0;i<segmentStates.length;i++){
			segmentStates[i] = DownloadState.BLANK;
		}
	}

	DownloadState segmentStates[];
	
		
	@Override
	public void run() {
		
		new File(filePath).delete();		
		new File(filePath+".tmp").delete();
		
		message = "目标文件： "+url;
		
		message = "\n 线程总数： "+threadCount;
				
		
		try {
			
			totalSize = fetchFileLength(url); 
			
			if(totalSize > 0){
				for(int i=0;i<startOffsets.length;i++){
					// Equal integer slices: 1000 bytes over 3 threads start at 0, 333 and 666, and
					// each segment ends at the next one's start.
					startOffsets[i] = (totalSize/startOffsets.length)*i;
				}
				
				for(int i=0;i<endOffsets.length-1;i++){
					endOffsets[i] = startOffsets[i+1];
				}
				
				// The last segment is left open-ended, so it reads to the end of the stream and
				// takes the remainder of the division.
				endOffsets[endOffsets.length -1] = Integer.MAX_VALUE;
				
				for(int i =0;i<startOffsets.length;i++){
					message = "线程："+i+"下载范围："+startOffsets[i]+"--"+endOffsets[i];
					Logger.log(TAG, message);
				}
				
				threads = new DownLoadFileThread[startOffsets.length];
				
				for(int i =0;i<startOffsets.length;i++){					
					threads[i] = new DownLoadFileThread(url,startOffsets[i],endOffsets[i],i,filePath+".tmp",this);
					threads[i].start();
				}				
			}else{
				if(totalSize == -1){
					Logger.log(TAG, "不可知的文件长度");
				}else if(totalSize == -2){
					Logger.log(TAG, "文件无法获取！");
				}
				// Index -1 marks a failure before any segment started; the outer listener is told
				// the download failed.
				onSegmentFailed(-1);
			}
			
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
			onSegmentFailed(-1);
		}
	}
}
