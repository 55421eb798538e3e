/*
 * Downloads one byte range of a URL into a shared file. It asks the server for bytes from start
 * onward, writes each buffer at the current file offset, and stops at end, on cancel or at the end
 * of the stream. It reports success only when not cancelled, and reports failure on any exception.
 */
package cn.telsarel.paipai.update;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadFileThread extends Thread{
	
	public interface DownloadFileListener{
		public void onSegmentComplete(int index);
		public void onSegmentFailed(int index);
	}
	
	private String url;
	private long start;
	private long end;
	private int index;
	private RandomAccessFile file;
	private int downloaded = 0;
	private int lastRead = 0;
	private DownloadFileListener listener;
	
	private boolean running = true;
	
	public void cancel(){
		running = false;
	}
	
	public DownLoadFileThread(String url,long start,long end,int index,String filePath,DownloadFileListener listener) throws IOException{
		this.url = url;
		this.start = start;
		this.end = end;
		this.index = index;
		this.listener = listener;
		// Each segment opens its own handle on the shared file and seeks to its start, so writes
		// from different threads land at their own offsets.
		file = new RandomAccessFile(filePath,"rw");
		file.seek(start);
	}

	public int getDownloaded() {
		return this.downloaded;
	}

	@Override
	public void run() {		
		InputStream is = null;
        try{  
        	URL u = new URL(url);//创建url对象 
        
            // 定制HTTP连接 协议头，使用RANGE指定线程下载的文件分片  
    		HttpURLConnection connection = (HttpURLConnection) u.openConnection();  
    		  
    		connection.setRequestProperty("RANGE", "bytes=" + start + "-");   
            
    		is = connection.getInputStream();//获取字节流  
            
    		//读取的同时写入文件
           
    		 byte[] buffer  = new byte[4096];            
             // Each read is capped at the bytes left in the segment, at most 4096; with an end of
             // Integer.MAX_VALUE the cap is always 4096.
             int size = (int)end-(int)start;
             if(size > 4096){
             	size = 4096;
             }
             
             // When the segment is full the cap drops to 0, read returns 0 and the loop ends, so
             // no bytes belonging to the next segment are written.
             while(running && (lastRead = is.read(buffer,0,size)) > 0 && start < end ){
            	if(end - start < lastRead){
            		lastRead = (int)(end-start);
            	}
             	file.write(buffer,0,lastRead);
             	downloaded += lastRead;
             	start += lastRead;
             	
             	
             	 size = (int)end-(int)start;
                 if(size > 4096){
                	 size = 4096;
                 }    
             }
             
             file.close();
             is.close();
             
             if(running){
            	 listener.onSegmentComplete(index);
             }
	       } catch (Exception e) {  
	    	   listener.onSegmentFailed(index);
	       } finally {
	    	   try {
	    		   file.close();
	    		   if (is != null)
	    			   is.close();
	    	   } catch (IOException e) {
	    	   }
	       }
	}

}
