/*
 * Keeps per-session temporary objects in one list stored under a session attribute and hands out
 * their 1-based positions as handles. put creates the list on first use, the temp-file methods
 * register new files through put, and get and getTempFile read back by position. When a session is
 * destroyed, clear deletes the temp files this class created.
 */
package com.calvitro.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * 在HttpSession中指定TEMP_OBJECT_LIST的属性为一个列表
 * 将临时性的对象放在这个列表中，
 * 用户可以用put将临时性对象放入列表中
 * 在会话销毁之后，会自动清除所有的临时文件。
 * 要使用之临时对象必须通过该类的静态方法在HTTP Session中进行保存。
 * 即便是文件也是如此。
 *
 */
public class SessionTempObject implements HttpSessionListener {

	private static final String TEMP_OBJECT_LIST = "X_SESSIONTEMPOBJECTLIST";
	private static final String TEMP_FILE_PREFIX = "sessionTempFile";
	private static final String TEMP_FILE_POSTFIX = ".tmp";
	
	/**
	 * 将对象放入列表，返回放入后的列表大小（即该对象从1开始的位置）
	 */
	public static int put(HttpServletRequest request, Object obj){
		HttpSession session = request.getSession();
		List tempObjectList = (List)session.getAttribute(TEMP_OBJECT_LIST);
		
		if(tempObjectList == null){
			tempObjectList = new ArrayList();
			session.setAttribute(TEMP_OBJECT_LIST, tempObjectList);
		}
		
		tempObjectList.add(obj);
		// The size after adding is the new object's 1-based position, e.g. 3 for the third object
		// put in this session.
		return tempObjectList.size();
	}
	
	public static int createNewTempFile(HttpServletRequest request) throws IOException{
		File tempFile = File.createTempFile(TEMP_FILE_PREFIX, TEMP_FILE_POSTFIX);

		return put(request, tempFile);
	}
	
	public static int createAndCopyNewTempFile(HttpServletRequest request, InputStream in) throws IOException{
		int index = createNewTempFile(request);
		// The index came from put on the same session, so getTempFile returns the file just
		// registered.
		OutputStream out = new BufferedOutputStream(new FileOutputStream(SessionTempObject.getTempFile(index, request)));

		byte[] buf = new byte[1024];
		try {
			int len = in.read(buf);
			
			// read returns -1 at end of stream; the input stream is not closed here, so the caller
			// still owns it.
			while(len > -1 ) {
				out.write(buf, 0, len);
				len = in.read(buf);
			}
		} finally {
			// Output is closed even if copying fails; the temp file stays registered either way.
			out.close();
		}
		return index;
	}
	
	public static File getTempFile(int index, HttpServletRequest request){
		return (File)get(index, request);
	}
	
	/**
	 * 从列表中某个位置提出对象这个方法不从列表中移除该对象
	 */
	public static Object get(int index, HttpServletRequest request){
		HttpSession session = request.getSession();
		List tempObjectList = (List)session.getAttribute(TEMP_OBJECT_LIST);
		
		// An index past the end gives null; position 1 maps to list slot 0, so index must be at
		// least 1.
		if(tempObjectList == null || tempObjectList.size() < index){
			return null;
		}else{		
			return tempObjectList.get(index - 1);
		}
	}
	
		
	/**
	 * 清空session中的临时对象
	 */
	public static void clear(HttpSession session){
		List tempObjectList = (List)session.getAttribute(TEMP_OBJECT_LIST);
		
		if(tempObjectList != null){
			for(Iterator itor = tempObjectList.iterator(); itor.hasNext(); ){
				Object object = itor.next();
				
				//临时文件删除
				if(object instanceof File){
					File tempFile = (File)object;
					String name = tempFile.getName();

					// Only files with this class's prefix and suffix, as createTempFile names
					// them, are deleted; other File objects stay on disk, and the list stays in
					// the session.
					if(name.startsWith(TEMP_FILE_PREFIX) && name.endsWith(TEMP_FILE_POSTFIX)){
						tempFile.delete();
					}
				}
			}
		}
	}
	
	public void sessionCreated(HttpSessionEvent event){
	}
	
	public void sessionDestroyed(HttpSessionEvent event){
		HttpSession session = event.getSession();
		clear(session);
	}
}
