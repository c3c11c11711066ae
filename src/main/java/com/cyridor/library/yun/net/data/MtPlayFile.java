/*
 * Splits a byte array that holds several AMR recordings joined end to end into one file per
 * recording, then keeps the written paths for playback by index. The constructor does all of the
 * work: splitFile finds each header position, and saveSplitFile writes each byte range and records
 * its path.
 */
package com.cyridor.library.yun.net.data;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/*
	录音amr 文件, 是由多个amr文件拼接而成, 中间没有分割标识, 此代码用于分割
 */
public class MtPlayFile {
	Vector<String>  playFile = new Vector<String>();
	private String AMR_ENDER = ".amr";
	private byte[] AMR_HEAD = new byte[]{0x23,0x21,0x41,0x4D,0x52};
	private byte[] srcFile = null;
	private String srcName = null;
	private Vector<SplitFile> splitFileList = new Vector<SplitFile>();

	public MtPlayFile(String fileName, byte[] data){	
		srcName = fileName;	
		srcFile = data;

		splitFile();
		
		saveSplitFile();
	}
	
	private void saveSplitFile( ){
		int count = splitFileList.size();
		if(count > 0){
		   for(int i=0; i<count; i++){
			   // Example: srcName "rec" gives "rec0.amr", "rec1.amr" and so on.
			   String fName = srcName + i + AMR_ENDER;
			   int start		= splitFileList.get(i).startIndex;
			   int len = splitFileList.get(i).endIndex - start + 1;
			   
			   byte[] saveData = new byte[len];
			   System.arraycopy(srcFile, start, saveData, 0, len);
			   //save.
				try {
					 FileOutputStream fos = new FileOutputStream(fName);
					try {
						fos.write(saveData);
					} finally {
						fos.close();
					}
					// A path is added only when its write succeeds, so playFile can hold fewer
					// entries than the segments found.
					addPlayFile(fName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		   }
			splitFileList.clear();
		}
	}
	
	private boolean isAMRHeader(final byte[] head){
		if( AMR_HEAD[0] == head[0] &&
		    AMR_HEAD[1] == head[1] &&
		    AMR_HEAD[2] == head[2] &&
		    AMR_HEAD[3] == head[3] &&
		    AMR_HEAD[4] == head[4])
			return true;
		else
			return false;
	}
	
	private void splitFile(){
		int addr = 0;
		byte[] check = new byte[AMR_HEAD.length];
		int count = 0;
		
		// Each header found closes the previous segment one byte before it. Bytes before the first
		// header belong to no segment.
		for(addr=0; addr<=srcFile.length-AMR_HEAD.length; addr++){
			System.arraycopy(srcFile, addr, check, 0, AMR_HEAD.length);
			
			if(isAMRHeader(check)){
				SplitFile file = new SplitFile();				
				file.startIndex = addr;				
				splitFileList.add(file);
								
				if( count != 0 ){
					splitFileList.get(count-1).endIndex = addr - 1;
				}
				count++;
			} 
		}
		
		// The last segment runs to the final byte. With no header found, nothing is saved and
		// playFile stays empty.
		if(count > 0 && splitFileList.size() > 0) 
			splitFileList.get(count-1).endIndex = srcFile.length - 1;
	}
	
	public String getPlayFilePath(int index){
		return playFile.get(index);
	}
	public void removePlayFile(int index){
		playFile.remove(index);
	}
	private void addPlayFile(String file){
		playFile.add(file);
	}
	public int getPlayFileCount(){
		return playFile.size();		
	}
	public void clearPlayFilePath(){
		splitFileList.clear();
		this.playFile.clear();
	}

	private class SplitFile{
		public int startIndex;
		public int endIndex;
		
		public SplitFile(){
			startIndex = 0;
			endIndex = 0;
		}
	}
}
