/*
 * Handles a relation-info update by reading the whole pushed stream and decoding it as UTF-8. It
 * stores the text in the shared cache under RELATION_INFO, then drops every listener on the
 * AmberListener singleton and initialises remote ones again. Read and decode errors are only
 * logged, so the old cache entry and listeners stay in place.
 */
package com.renrafen.relationinnoCallBack;

import static com.renrafen.util.SysConfig.BUFFER_SIZE;
import static com.renrafen.util.SysConfig.ENCODING_UTF8;
import static com.renrafen.util.SysConfig.RELATION_INFO;

import com.renrafen.anno.AmberUpdate;
import com.renrafen.core.AmberListener;
import com.renrafen.core.intf.IAmbUpListener;
import com.renrafen.util.CacheMapManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AmberUpdate(RELATION_INFO)
public class RelationInfoCallBack implements IAmbUpListener {

	private static final Logger LOG = LoggerFactory.getLogger(RelationInfoCallBack.class);
	
	/**
	 * 缓存节点关系信息，并重新初始化远程监听
	 */

    public void reload(InputStream in) {
	   ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
       byte[] buffer = new byte[BUFFER_SIZE];
	   int len = 0;
	   try {
			// Collects chunks until read returns -1 at end of stream, so decoding starts only
			// after the whole payload has arrived.
			while((len=in.read(buffer))>0){
				resultBytes.write(buffer, 0, len);
			}
			// 整体解码，避免多字节字符被缓冲区截断
			String resultString = resultBytes.toString(ENCODING_UTF8);
			// Either branch ends with the fresh string stored, replacing any earlier value.
			if (CacheMapManager.getCache(RELATION_INFO) == null) {
				CacheMapManager.addCache(RELATION_INFO, resultString);
			} else {
				CacheMapManager.removeCache(RELATION_INFO);
				CacheMapManager.addCache(RELATION_INFO, resultString);
			}
			
			// Listeners are reset only after the cache already holds the new text.
			AmberListener amberListener = AmberListener.getInstance();
			amberListener.removeAllListener();
			amberListener.initRemote();
			
		} catch (UnsupportedEncodingException e) {
			LOG.error("编码异常", e);
		} catch (IOException e) {
			LOG.error("IO异常", e);
		}
	}

}
