package com.belrazo.binder.proto;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * The blocks of the current keyframe, one per block index, in the order they arrived. A block
 * names the cache that holds its image by cache index and cache pdu id (kept in dataSize), and
 * its monitor by id (kept in flags).
 */
public class BlockCache {
    private final ArrayList<DsModels.DsBlock> blocks = new ArrayList<DsModels.DsBlock>();

    public int size() {
        return blocks.size();
    }

    public DsModels.DsBlock getBlock(int i) {
        return blocks.get(i);
    }

    // A block replaces the one with the same index.
    public void putBlock(DsModels.DsBlock block) {
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).blockIndex == block.blockIndex) {
                blocks.set(i, block);
                return;
            }
        }
        blocks.add(block);
    }

    // True if the block at this index already shows the given cache.
    public boolean containsBlock(int blockIndex, int cachePduId) {
        for (DsModels.DsBlock block : blocks) {
            if (block.blockIndex == blockIndex) {
                return block.dataSize == cachePduId;
            }
        }
        return false;
    }

    public DsModels.DsBlock updateBlock(int monitorId, int pduId, int blockIndex, Rect rcBlock, int cacheIndex, int cachePduId) {
        DsModels.DsBlock block = new DsModels.DsBlock();
        block.flags = monitorId;
        block.pduId = pduId;
        block.blockIndex = blockIndex;
        block.position = blockIndex;
        block.rcBlock = new Rect(rcBlock);
        block.cacheIndex = cacheIndex;
        block.dataSize = cachePduId;
        putBlock(block);
        return block;
    }

    // Called once a keyframe has been drawn: the next one starts empty.
    public void reset() {
        blocks.clear();
    }

    public void clear() {
        blocks.clear();
    }
}
