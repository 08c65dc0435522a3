package com.belrazo.binder.proto;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps a cache index, keyed as a decimal string, to its entry. Holds at most 800 entries; when
 * full, the entry with the smallest lastUpdateTime is evicted.
 */
public class ScreenCache {
    private HashMap<String,DsModels.DsCache> caches;
    /**
     * Counts new keys only while below 800. Once full, each insertion evicts one entry, so the
     * size stays at the cap.
     */
    private int cacheCount;

    public ScreenCache(){
        caches = new HashMap<String,DsModels.DsCache>(); // map cache index to [cache]
        cacheCount = 0;
    }
    
    // put cache by reference. When full, the least recently updated cache is evicted.
    public void putCache(DsModels.DsCache pCache){
    	String cacheIndex = String.valueOf(pCache.cacheIndex);
    	DsModels.DsCache oldCache = caches.get(cacheIndex);
    	// Reusing an index replaces the entry without changing the count.
    	if(oldCache != null){
    		caches.remove(cacheIndex);
    		caches.put(cacheIndex, pCache);
    	}else if(cacheCount < 800){
    		cacheCount++;
    		caches.put(cacheIndex, pCache);
    	}else{
    		// Linear scan for the oldest entry, so every insertion costs O(n) once the cache is
    		// full.
    		DsModels.DsCache aTimeoutCache = null;
    		Iterator<Map.Entry<String, DsModels.DsCache>> it = caches.entrySet().iterator();
    		while(it.hasNext()){
    			Map.Entry<String, DsModels.DsCache> e = it.next();
    			DsModels.DsCache cache = e.getValue();
    			if(aTimeoutCache == null || cache.lastUpdateTime < aTimeoutCache.lastUpdateTime)
    				aTimeoutCache = cache;
    		}
    		if(aTimeoutCache != null){
    			String timeoutCacheIndex = String.valueOf(aTimeoutCache.cacheIndex);
    			caches.remove(timeoutCacheIndex);
    		}
    		caches.put(cacheIndex, pCache);
    	}
    }
    
    // retrieve a cache specified by index (1 based)
    public DsModels.DsCache getCache(int cacheIndex, int cachePduId){
    	String strCacheIndex = String.valueOf(cacheIndex);
    	DsModels.DsCache foundCache = caches.get(strCacheIndex);
    	if(foundCache == null){
    		return null;
    	}
    	foundCache.touch();
    	return foundCache;
    }
    
    public void refreshCache(int cacheIndex){
    	String strCacheIndex = String.valueOf(cacheIndex);
    	DsModels.DsCache foundCache = caches.get(strCacheIndex);
    	if(foundCache != null)
    		foundCache.touch();
    }

    // compute block md5
    public byte[] computeBlockMd5(MonitorData monData, Rect blockRect, byte[] bmpByteBuf, int[] bmpIntBuf){
        int nScreenCX = monData.monitor.rect.width();
        int nScreenCY = monData.monitor.rect.height();
        // Returns null when the block starts past the right edge or ends below the bottom.
        if(blockRect.left >= nScreenCX || blockRect.bottom > nScreenCY){
            return null;
        }

        byte[] digestResult = null;
        // 4 bytes per pixel.
        int nMonitorLineBytes = monData.monitor.rect.width() * (32/8);
        int nBlockLineBytes = blockRect.width() * (32/8);
        int[] scrData = monData.getPixels();
        int startPos;
        int blockStartPos;
        // bmpByteBuf must hold at least width*height*4 bytes of the block, and bmpIntBuf
        // width*height ints.
        ByteBuffer byteBuf = ByteBuffer.wrap(bmpByteBuf);

        for(int i = blockRect.top; i < blockRect.bottom; i++){
            // The byte offset is shifted right by 2 to get an int index. Example: monitor 1280
            // wide, row 10, left 64 gives (10*5120+256)>>2 = 12864.
            startPos = (i*nMonitorLineBytes + blockRect.left * (32/8)) >> 2;
            blockStartPos = (i-blockRect.top)*nBlockLineBytes;
            // ByteBuffer defaults to big-endian, so each pixel is hashed as its A, R, G, B bytes
            // in that order.
            ByteBuffer.wrap(bmpByteBuf, blockStartPos, nBlockLineBytes).asIntBuffer().put(scrData, startPos, nBlockLineBytes >> 2);
            // The same row is also copied as ints into bmpIntBuf for the caller.
            System.arraycopy(scrData, startPos, bmpIntBuf, blockStartPos >> 2, nBlockLineBytes >> 2);
        }
        // compute md5
        try {
        	
            // Only the block's bytes are hashed, never any slack at the end of bmpByteBuf.
            byteBuf = ByteBuffer.wrap(bmpByteBuf, 0, nBlockLineBytes * blockRect.height());
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(byteBuf);
            // Remains null if MD5 is unavailable.
            digestResult = digester.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        
        return digestResult;
    }
    
    // find a cache with the same md5. Otherwise create a new cache while below the max count, else reuse the least recently updated one.
    public DsModels.DsCache findCacheByMd5(byte[] md5){
        DsModels.DsCache aTimeOutCache = null;
        Iterator<Map.Entry<String, DsModels.DsCache>> it = caches.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, DsModels.DsCache> e = it.next();
            DsModels.DsCache aCache = e.getValue();
            if(aCache != null && aCache.dataCopy != null && Arrays.equals(aCache.dataCopy, md5)){
                aCache.touch();
                return aCache;
            }
            if(aTimeOutCache == null || (aCache != null && aCache.lastUpdateTime < aTimeOutCache.lastUpdateTime)){
                aTimeOutCache = aCache;
            }
        }

        // add a new cache if cache max count is not reached.
        DsModels.DsCache aCache = aTimeOutCache;
        // Relies on indices 1..size() having no gaps. If size()+1 already exists, that entry is
        // reused and reset.
        if(caches.size() < 800)
            aCache = getOrCreateCache(caches.size() + 1);

        if (aCache != null) {
            // A new or reused entry is reset and stamped, then tagged with this MD5 so later
            // identical blocks find it.
            aCache.reset();
            aCache.touch();
            aCache.dataCopy = md5;
        }

        return aCache;
    }

    // it is a help method to get cache with index of cache count. (We assume cache index is sequential starting from 1).
    DsModels.DsCache getOrCreateCache(int cacheIndex){
        DsModels.DsCache aCache = caches.get(String.valueOf(cacheIndex));
        if(aCache == null){
            DsModels.DsCache aNewCache = new DsModels.DsCache();
            aNewCache.cacheIndex = cacheIndex;
            aCache = aNewCache;
            // putCache counts the new entry against the 800 cap.
            putCache(aCache);
        }

        return aCache;
    }
}
